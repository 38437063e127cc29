/*
 * Renders an outgoing conversation message as a list row. initView caches the row's container and
 * time label. bindData clears the container, inflates one sub-layout chosen by media_type and adds
 * it back. Each sub-layout goes through setDefaultLayout and then buildDefaultLayout, in that
 * order, because the second reads the status views the first assigns. Audio, image and video
 * attachments are looked up by key in the message cache directory. When the file is present, its
 * data is tagged on the view and a click listener is attached; otherwise a LoadAttachmentEvent is
 * posted with the key and the row's position.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.LoadAttachmentEvent
import com.calmevel.morecore.model.ConversationMessage
import com.calmevel.morecore.model.MessageAttachment
import com.calmevel.morecore.model.MetaData
import com.calmevel.morecore.store.sdcard.SDCardUtil
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.method.AvatarClickUtils
import com.calmevel.moreviewtype.method.media.ImageStyle
import com.calmevel.moreviewtype.view.LabelClickText
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

import java.io.File
import java.io.Serializable

/**
 * reSendClick is attached to the resend icon of a failed message, which carries the message as a
 * tag. audioClick is attached to an audio row whose file is cached, which carries the path and
 * duration as tags.
 */
class MessageOutViewType constructor(
        private val reSendClick: View.OnClickListener,
        private val audioClick: View.OnClickListener
): MoreViewType<ConversationMessage>(R.layout.item_view_pl_out, ConversationMessage::class) {

    private lateinit var contentLayout: FrameLayout
    private lateinit var time: MyTextView
    private lateinit var context: Context

    /**
     * These three are reassigned by setDefaultLayout on every bind, so they always refer to the
     * most recently inflated sub-layout.
     */
    private lateinit var loading: ProgressBar
    private lateinit var resend: ImageView
    private lateinit var unRead: View

    override fun initView(holder: MoreViewHolder) {
        println("MessageOutViewType: ${(holder.itemView as ViewGroup).childCount}")
        context = holder.itemView.context
        contentLayout = holder.findViewOften(R.id.pl_out_content_layout)
        time = holder.findViewOften(R.id.pl_out_send_time)
    }

    override fun bindData(data: ConversationMessage, holder: MoreViewHolder) {
        if (data.showTime) {
            time.visibility = View.VISIBLE
            // ts is parsed as a number and scaled by 1000 before truncation, so "12.5" becomes
            // 12500.
            time.text = StringUtils.sendTime((java.lang.Double.valueOf(data.ts) * 1000).toLong())
        } else {
            // INVISIBLE keeps the label's space in the row, unlike GONE.
            time.visibility = View.INVISIBLE
        }
        // The holder is reused for other messages, so earlier sub-layouts must be removed or they
        // would pile up in the container.
        contentLayout.removeAllViews()
        // Stays null for any media_type not matched below, which leaves the content area empty.
        var currentLayout: RelativeLayout? = null

        when(data.media_type) {
            "text" -> {
                currentLayout =
                        LayoutInflater.from(context).inflate(R.layout.widget_view_pl_out_text, contentLayout, false) as RelativeLayout
                setDefaultLayout(currentLayout)
                buildDefaultLayout(data)
                val text: LabelClickText = currentLayout.findViewById(R.id.pl_out_text)
                text.text = StringUtils.textFormat(data.text)
                text.movementMethod = LabelClickText.LocalLinkMovementMethod.getInstance()
            }
            "audio" -> {
                currentLayout =
                        LayoutInflater.from(context).inflate(R.layout.widget_view_pl_out_audio, contentLayout, false) as RelativeLayout
                setDefaultLayout(currentLayout)
                buildDefaultLayout(data)
                val audio = currentLayout.findViewById<View>(R.id.pl_out_audio)
                val duration = currentLayout.findViewById<MyTextView>(R.id.tv_audio_duration)
                // Returns whole seconds, so a duration of "12.7" shows as 12''.
                val audioSize = setAudioDuration(data.attachment.metadata, audio)
                duration.text = "${audioSize}''"

                val audioFile = File(SDCardUtil.getMessageCache(), data.attachment.key)
                if (audioFile.exists()) {
                    currentLayout.setTag(R.id.icc_tag_audio_path, audioFile.path)
                    currentLayout.setTag(R.id.icc_tag_audio_duration, audioSize)
                    currentLayout.setOnClickListener(audioClick)
                } else {
                    // Without a cached file no click listener is set; the event carries the row's
                    // layoutPosition along with the key.
                    EventBus.getDefault().post(
                            LoadAttachmentEvent(data.attachment.key, holder.layoutPosition)
                    )
                }
            }
            "image" -> {
                currentLayout =
                        LayoutInflater.from(context).inflate(R.layout.widget_view_pl_out_image, contentLayout, false) as RelativeLayout
                setDefaultLayout(currentLayout)
                buildDefaultLayout(data)
                val image = currentLayout.findViewById<SimpleDraweeView>(R.id.pl_out_image)
                setImgSize(data.attachment.metadata, image)

                val imageFile = File(SDCardUtil.getMessageCache(), data.attachment.key)
                if (imageFile.exists()) {
                    val uri = Uri.fromFile(imageFile)
                    image.setImageURI(uri)
                    // Path and metadata size are stored as tags next to the shared click listener
                    // set below.
                    image.setTag(R.id.icc_tag_image_path, imageFile.path)
                    image.setTag(R.id.icc_tag_image_height, data.attachment.metadata.height)
                    image.setTag(R.id.icc_tag_image_width, data.attachment.metadata.width)

                    image.setOnClickListener(AvatarClickUtils.click)
                } else {
                    EventBus.getDefault().post(LoadAttachmentEvent(data.attachment.key, holder.layoutPosition))
                }
            }
            "video" -> {
                currentLayout =
                        LayoutInflater.from(context).inflate(R.layout.widget_view_pl_out_video, contentLayout, false) as RelativeLayout
                setDefaultLayout(currentLayout)
                buildDefaultLayout(data)
                val thumb = currentLayout.findViewById<SimpleDraweeView>(R.id.pl_video_thumb_image)
                setImgSize(data.attachment.metadata, thumb)
                // Every ".mp4" in the key is replaced, so "clip.mp4" gives "clip.jpg"; a key
                // without ".mp4" yields the same key.
                val thumbKey = data.attachment.key.replace(".mp4", ".jpg")

                // The video file and its thumbnail are checked separately, so one bind can post
                // two load events.
                if (File(SDCardUtil.getMessageCache(), data.attachment.key).exists()) {
                    thumb.setTag(R.id.icc_tag_video, data.attachment)
                    thumb.setOnClickListener(videoClick)
                } else {
                    EventBus.getDefault().post(
                            LoadAttachmentEvent(data.attachment.key, holder.layoutPosition)
                    )
                }

                val thumbFile = File(SDCardUtil.getMessageCache(), thumbKey)
                if (thumbFile.exists()) {
                    val uri = Uri.parse("file://${thumbFile.path}")
                    thumb.setImageURI(uri)
                } else {
                    EventBus.getDefault().post(
                            LoadAttachmentEvent(thumbKey, holder.layoutPosition)
                    )
                }
            }
        }
        // Only a matched media type produces a layout to add.
        if (currentLayout != null) {
            contentLayout.addView(currentLayout)
        }
    }

    /**
     * Hides all three status views first, so a reused row never shows a state left over from
     * another message.
     */
    fun setDefaultLayout(parent: RelativeLayout) {
        loading = parent.findViewById(R.id.pl_default_loading)
        unRead = parent.findViewById(R.id.pl_default_unread)
        resend = parent.findViewById(R.id.pl_default_resend)
        loading.visibility = View.GONE
        unRead.visibility = View.GONE
        resend.visibility = View.GONE
    }

    fun buildDefaultLayout(message: ConversationMessage) {
        if (message.loading) {
            loading.visibility = View.VISIBLE
        } else {
            loading.visibility = View.GONE
        }

        if (message.failed) {
            resend.visibility = View.VISIBLE
        } else {
            resend.visibility = View.GONE
        }

        // The message is tagged on the icon before the listener is attached, so reSendClick can
        // read it back from the view; this only happens for failed messages.
        if (resend.visibility == View.VISIBLE) {
            resend.setTag(R.id.icc_tag_message, message)
            resend.setOnClickListener(reSendClick)
        }
    }

    fun setImgSize(metaData: MetaData, image: SimpleDraweeView) {
        // Width and height are converted to Double, and the resulting size replaces the view's
        // layout params.
        val size = ImageStyle.getIMImageSize(java.lang.Double.valueOf(metaData.width), java.lang.Double.valueOf(metaData.height))
        val lp = image.layoutParams
        lp.width = size.width
        lp.height = size.height
        image.layoutParams = lp
    }

    /**
     * The width grows 2 dp per second over an 80 dp base, so 10 seconds gives 100 dp. Null
     * metadata gives 80 dp and returns 0.
     */
    fun setAudioDuration(metaData: MetaData?, audio: View): Int {
        var duraInt = 0
        // The cast requires the audio view's parent to be a RelativeLayout.
        val lp = audio.layoutParams as RelativeLayout.LayoutParams
        if (metaData != null) {
            var dura = metaData.duration
            // keep only the whole seconds of a fractional duration
            if (dura.contains(".")) {
                val i = dura.indexOf(".")
                dura = dura.substring(0, i)
            }
            // The remaining text must be an integer string, because toInt throws
            // NumberFormatException otherwise.
            duraInt = dura.toInt()
            lp.width = DisplayMetricsTools.dp2px((duraInt * 2 + 80).toFloat())
        } else {
            lp.width = DisplayMetricsTools.dp2px(80f)
        }
        audio.layoutParams = lp
        return duraInt
    }

    /**
     * Reads the attachment tagged by bindData and starts an implicit intent whose action is built
     * from the application id. It uses the context cached in initView.
     */
    var videoClick = View.OnClickListener { v ->
        val attachment = v.getTag(R.id.icc_tag_video) as MessageAttachment
        val intent = Intent()
        intent.action = MoreCore.getApplicationId() + ".function.im.PrivateLetterVideoActivity"
        intent.putExtra(Constants.INTENT_VIDEO_ATTACHMENT, attachment as Serializable)
        context.startActivity(intent)
    }

}
