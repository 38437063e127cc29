/*
 * Renders one incoming chat message row: the sender avatar, an optional send time, and a content
 * area filled according to the message's media type (text, audio, image or video). initView caches
 * the row's views and context once per holder, and bindData reuses them for every message bound to
 * that holder. Each bind clears the content frame, inflates a fresh sub-layout for the media type
 * and adds it back. Attachments are looked up in the message cache by key. A file that is present
 * is shown and given a click handler; a missing one causes a LoadAttachmentEvent carrying the key
 * and row position to be posted on the EventBus.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.eventbus.bus.LoadAttachmentEvent
import com.calmevel.morecore.model.ConversationMessage
import com.calmevel.morecore.model.MessageAttachment
import com.calmevel.morecore.model.MetaData
import com.calmevel.morecore.store.db.ConversationDatabase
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
 * audioClick comes from the caller and is attached only to audio bubbles whose cached file exists;
 * those bubbles carry the audio path and duration as view tags.
 */
class MessageInViewType(val audioClick:View.OnClickListener) :
    MoreViewType<ConversationMessage>(R.layout.item_view_pl_in, ConversationMessage::class) {
    /**
     * These lateinit fields are assigned in initView, so bindData and videoClick depend on
     * initView having run first for this holder.
     */
    private lateinit var avatar: SimpleDraweeView
    private lateinit var contentLayout: FrameLayout
    private lateinit var time: MyTextView
    private lateinit var context: Context

    /**
     * Expects the clicked view to carry the attachment under icc_tag_video, which only the video
     * branch of bindData sets. The activity is started by an implicit action built from the
     * application id.
     */
    var videoClick = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val attachment = v?.getTag(R.id.icc_tag_video) as MessageAttachment
            val intent = Intent()
            intent.action = MoreCore.getApplicationId() + ".function.im.PrivateLetterVideoActivity"
            intent.putExtra(Constants.INTENT_VIDEO_ATTACHMENT, attachment as Serializable)
            context.startActivity(intent)
        }
    }

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        avatar = holder.findViewOften(R.id.pl_in_user_icon)
        contentLayout = holder.findViewOften(R.id.pl_in_content_layout)
        time = holder.findViewOften(R.id.pl_in_send_time)
    }

    override fun bindData(data: ConversationMessage, holder: MoreViewHolder) {
        val conversation = ConversationDatabase.getOneConversation(data.channel)
        // The !! makes binding fail if no conversation is stored for the channel. When the sender
        // matches the stored partner, the partner record replaces it, so the avatar and profile
        // click use that record.
        val compareUser = ConversationDatabase.compareUser(data.sender, conversation!!.partner)
        if (compareUser) {
            data.sender = conversation.partner
        }

        var url = data.sender.avatar.url

        avatar.setImageURI(url + StringUtils.buildImageResize(avatar))
        avatar.setOnClickListener { AvatarClickUtils.clickToMyProfile(context, data.sender) }

        if (data.showTime) {
            time.visibility = View.VISIBLE
            // ts is multiplied by 1000 before being formatted, so a ts of 1.5 becomes 1500.
            time.text = StringUtils.sendTime((data.ts.toDouble() * 1000).toLong())
        } else {
            // INVISIBLE keeps the time's space in the layout, so rows with and without a time keep
            // the same geometry.
            time.visibility = View.INVISIBLE
        }

        // Rows are recycled, so content from the previously bound message must be removed before
        // new content is inflated.
        contentLayout.removeAllViews()
        // Stays null for any media_type not listed below, which leaves the content area empty.
        var currentLayout: RelativeLayout? = null
        when (data.media_type) {
            "text" -> {
                // Inflated with attachToRoot false so the sub-layout can be configured first; it
                // is added to contentLayout at the end of bindData.
                currentLayout = LayoutInflater.from(context)
                    .inflate(R.layout.widget_view_pl_in_text, contentLayout, false) as RelativeLayout

                val text = currentLayout.findViewById<LabelClickText>(R.id.pl_out_text)
                text.text = StringUtils.textFormat(data.text)
                text.movementMethod = LabelClickText.LocalLinkMovementMethod.getInstance()
            }

            "audio" -> {
                currentLayout = LayoutInflater.from(context)
                    .inflate(R.layout.widget_view_pl_in_audio, contentLayout, false) as RelativeLayout
                val audio = currentLayout.findViewById<View>(R.id.pl_out_audio)
                val duration = currentLayout.findViewById<MyTextView>(R.id.tv_audio_duration)
                val audioDuration = setAudioDuration(data.attachment.metadata, audio)
                // Shows whole seconds followed by two apostrophes, e.g. 12''.
                duration.text = audioDuration.toString() +"''"

                // A null result means the key resolves outside the cache directory. In that case
                // no click handler is set and no load is requested.
                val audioFile = cacheFile(data.attachment.key)
                if (audioFile == null) {
                    // key does not resolve inside the message cache
                } else if (audioFile.exists()) {
                    //点击播放语音
                    currentLayout.setTag(R.id.icc_tag_audio_path, audioFile.path)
                    currentLayout.setTag(R.id.icc_tag_audio_duration,audioDuration)
                    currentLayout.setOnClickListener(audioClick)

                } else {
                    // Until this row is bound again, the bubble has no click listener.
                    EventBus.getDefault().post<IEvent>(LoadAttachmentEvent(data.attachment.key, holder.layoutPosition))
                }
            }

            "image" -> {
                currentLayout = LayoutInflater.from(context)
                    .inflate(R.layout.widget_view_pl_in_image, contentLayout, false) as RelativeLayout
                val image = currentLayout.findViewById<SimpleDraweeView>(R.id.pl_out_image)
                setImgSize(data.attachment.metadata, image)
                val imageFile = cacheFile(data.attachment.key)
                if (imageFile == null) {
                    // key does not resolve inside the message cache
                } else if (imageFile.exists()) {
                    val uri = Uri.parse("file://" + imageFile.path)
                    image.setImageURI(uri)
                    image.setTag(R.id.icc_tag_image_path, imageFile.path)
                    image.setOnClickListener(AvatarClickUtils.click)
                } else {
                    EventBus.getDefault().post<IEvent>(LoadAttachmentEvent(data.attachment.key, holder.layoutPosition))
                }
            }

            "video" -> {
                currentLayout = LayoutInflater.from(context)
                    .inflate(R.layout.widget_view_pl_in_video, contentLayout, false) as RelativeLayout
                val thumb = currentLayout.findViewById<SimpleDraweeView>(R.id.pl_video_thumb_image)
                setImgSize(data.attachment.metadata, thumb)

                // The video thumbnail is found by swapping ".mp4" for ".jpg" in the key, e.g.
                // "v/a.mp4" becomes "v/a.jpg". The load event also asks for this thumbnail key,
                // not the video key.
                val key = data.attachment.key.replace(".mp4", ".jpg")
                val thumbFile = cacheFile(key)
                if (thumbFile == null) {
                    // key does not resolve inside the message cache
                } else if (thumbFile.exists()) {
                    val name = thumbFile.path
                    val uri = Uri.parse("file://$name")

                    thumb.setImageURI(uri)
                    thumb.setTag(R.id.icc_tag_video, data.attachment)
                    thumb.setOnClickListener(videoClick)
                } else {
                    EventBus.getDefault().post<IEvent>(LoadAttachmentEvent(key, holder.layoutPosition))
                }
            }
        }

        if (currentLayout != null) {
            contentLayout.addView(currentLayout)
        }
    }

    /**
     * Returns the cache file only when its canonical path lies inside the canonical cache
     * directory, so a key such as "../x" yields null. The trailing separator on the prefix stops a
     * sibling such as "cache2" from matching "cache". Existence is not checked here.
     */
    private fun cacheFile(key: String): File? {
        val messageCache = SDCardUtil.getMessageCache()
        val basePath = File(messageCache, "").canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        val file = File(messageCache, key)
        return if (file.canonicalPath.startsWith(prefix)) file else null
    }

    //获取富媒体大小
    fun setImgSize(metaData: MetaData, image: SimpleDraweeView) {
        // The metadata dimensions are converted to Double for ImageStyle.getIMImageSize, whose
        // returned width and height become the view's layout size.
        val width = java.lang.Double.valueOf(metaData.width)
        val height = java.lang.Double.valueOf(metaData.height)
        val size = ImageStyle.getIMImageSize(width, height)
        val lp = image.layoutParams
        lp.width = size.width
        lp.height = size.height
        // Assigning layoutParams back makes the view request a new layout with the changed size.
        image.layoutParams = lp
    }
    /**
     * Sets the bubble width to 80 dp plus 2 dp per second, e.g. 10 seconds gives 100 dp, and
     * returns the seconds. A fractional value is truncated, e.g. "12.7" becomes 12. Null metadata
     * gives 0 and 80 dp. The cast requires the view's parent to be a RelativeLayout.
     */
    fun setAudioDuration(metaData: MetaData?, audio: View): Int {
        val lp = audio.layoutParams as RelativeLayout.LayoutParams
        var duration:Int
        if (metaData != null) {
            var str = metaData.duration
            if (str.contains(".")) {
                str = str.substring(0, str.indexOf("."))
            }

           duration = str.toInt()
           lp.width = DisplayMetricsTools.dp2px((duration * 2 + 80).toFloat())
        } else {
           duration = 0
            lp.width = DisplayMetricsTools.dp2px(80f)

        }
        audio.layoutParams = lp
        return duration
    }
}
