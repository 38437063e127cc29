/*
 * Binds a Replies item into a reply notification card. initView looks up the child views from the
 * holder and stores them in lateinit fields, and bindData and setImgSize then read those fields,
 * so initView must run before either. For each item, bindData fills in the reply text or a deleted
 * notice, an optional attached image, a role badge, the author's avatar and name, the time, and
 * the topic title with either a thumbnail image or a one-character placeholder. The topic area
 * carries the topic as its tag, and its clicks are registered through the holder.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.calmevel.morecore.model.MetaData
import com.calmevel.morecore.model.Replies
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.method.AvatarClickUtils
import com.calmevel.moreviewtype.method.media.ImageStyle
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class InformReplyViewType : MoreViewType<Replies>(R.layout.item_view_parent_reply, Replies::class) {

    private lateinit var context: Context
    private lateinit var content: MyTextView
    private lateinit var author: MyTextView
    private lateinit var thumbTitle: MyTextView
    private lateinit var image: SimpleDraweeView
    private lateinit var avatar: SimpleDraweeView
    private lateinit var thumb: SimpleDraweeView
    private lateinit var time: MyTextView
    private lateinit var topicTitle: MyTextView
    private lateinit var topicLayout: RelativeLayout
    private lateinit var status: ImageView

    private var itemView: View? = null

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        content = holder.findViewOften(R.id.inform_comment_content)
        author = holder.findViewOften(R.id.inform_comment_author)
        topicTitle = holder.findViewOften(R.id.inform_item_content_name)
        thumbTitle = holder.findViewOften(R.id.inform_item_topic_thumb_name)
        image = holder.findViewOften(R.id.inform_comment_image)
        avatar = holder.findViewOften(R.id.inform_comment_avatar)
        thumb = holder.findViewOften(R.id.inform_item_thumb_image)
        time = holder.findViewOften(R.id.inform_comment_publish_time)
        topicLayout = holder.findViewOften(R.id.inform_item_inform_content_layout)
        status = holder.findViewOften(R.id.user_status)
    }

    override fun bindData(data: Replies, holder: MoreViewHolder) {
        // When the reply is flagged as deleted, the body is replaced by the localized deleted
        // notice, formatted with textFormatNoti instead of textFormat.
        if (data.deleted) {
            val deleteText = context.getString(R.string.inform_delete)
            val spannableString = StringUtils.textFormatNoti(deleteText)
            content.text = spannableString
        } else {
            val str = data.body
            val spannableString = StringUtils.textFormat(str)
            content.text = spannableString
        }

        // Visibility is decided by data.body alone, whichever text was set above.
        if (StringUtils.isEmpty(data.body)) {
            content.visibility = View.GONE
        } else {
            content.visibility = View.VISIBLE
        }

        // With an attachment, the view is first sized from the attachment's meta width and height,
        // then loaded from its url with the view's resize suffix appended; without one, the image
        // is hidden.
        if (data.attachment != null) {
            image.visibility = View.VISIBLE
            setImgSize(data.attachment.meta)

            val url = data.attachment.url
            val resize = StringUtils.buildImageResize(image)
            image.setImageURI(url + resize)
            // A tap passes the same resized URL and the meta width and height, converted with
            // Integer.valueOf, to clickToZoom, then fires the shared AvatarClickUtils.click
            // listener with this view.
            image.setOnClickListener {
                AvatarClickUtils.clickToZoom(image,data.attachment.url+StringUtils.buildImageResize(image),java.lang.Integer.valueOf(data.attachment.meta.w)!!,java.lang.Integer.valueOf(data.attachment.meta.h)!!)
                AvatarClickUtils.click.onClick(image)
            }
        } else {
            image.visibility = View.GONE
        }

        // Only the two badge strings below show an icon; any other result from compUserBadge hides
        // the status view.
        when (StringUtils.compUserBadge(data.user.badges)) {
            "user_badge_moderator" -> {
                status.visibility = View.VISIBLE
                status.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.icon_moderator))
            }
            "user_badge_admin" -> {
                status.visibility = View.VISIBLE
                status.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.icon_admin))
            }
            else -> {
                status.visibility = View.GONE
            }
        }

        avatar.setImageURI(data.user.avatar.url + StringUtils.buildImageResize(avatar))
        // A tap on the avatar opens the profile of this reply's user.
        avatar.setOnClickListener { AvatarClickUtils.clickToMyProfile(context,data.user) }
        author.text = data.user.username
        topicTitle.text = data.topic.title
        // The ts value is converted to a Double, passed to SystemUtils.getTime, and the result is
        // formatted by compTime for display.
        time.text = StringUtils.compTime(SystemUtils.getTime(java.lang.Double.valueOf(data.ts)))
        // With no topic attachment, the placeholder shows the first character of the title, so a
        // title such as "Kotlin" shows "K"; this needs a non-empty title.
        if (StringUtils.isEmpty(data.topic.attachment_url)) {
            thumb.visibility = View.GONE
            thumbTitle.visibility = View.VISIBLE
            thumbTitle.text = data.topic.title.subSequence(0, 1)
        } else {
            thumbTitle.visibility = View.GONE
            thumb.visibility = View.VISIBLE
            // A URL that already contains the image-process query is used unchanged, so the resize
            // suffix is appended only to URLs that lack it.
            if (data.topic.attachment_url.contains("?x-oss-process=image")) {
                thumb.setImageURI(data.topic.attachment_url)
            } else {
                thumb.setImageURI(data.topic.attachment_url + StringUtils.buildImageResize(thumb))
            }

        }

        // The tag lets the holder's click handler read which topic was tapped.
        topicLayout.tag = data.topic
        holder.addOnClickListener(topicLayout)
    }

    /**
     * 设置图片的size
     */
    fun setImgSize(metaData: MetaData) {
        // getReplyImageSize turns the meta width and height, converted to Double, into a display
        // size, which is written into the image's existing RelativeLayout params and then assigned
        // back to the view.
        val size = ImageStyle.getReplyImageSize(java.lang.Double.valueOf(metaData.w)!!, java.lang.Double.valueOf(metaData.h)!!)
        val layoutParams = image.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = size.width
        layoutParams.height = size.height
        image.layoutParams = layoutParams
    }


}
