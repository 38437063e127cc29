/*
 * Fills one comment card in a list from a Replies object: avatar, author, text, time, role badge,
 * floor number, an optional attached image, up to two inline child replies and a row for viewing
 * more replies. initView looks up the child views once and stores them in lateinit fields, so it
 * must run before bindData and setImgSize, which read them. Each tappable area gets the Replies
 * object and an integer click type as view tags and is registered with the holder, so whatever
 * handles holder clicks can tell the areas apart: 0 for the card, -1 for quick reply, 1 for a
 * child reply, 2 for the more row.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.calmevel.morecore.model.MetaData
import com.calmevel.morecore.model.Replies
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.method.AvatarClickUtils
import com.calmevel.moreviewtype.method.media.ImageStyle
import com.calmevel.moreviewtype.view.LabelClickText
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class InformCommentViewType : MoreViewType<Replies>(
        R.layout.item_view_inform_comment,
        Replies::class
) {
    /**
     * These views are assigned in initView; reading any of them before initView has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var itemView: View
    private lateinit var icon: SimpleDraweeView
    private lateinit var author: MyTextView
    private lateinit var content: LabelClickText
    private lateinit var time: MyTextView
    private lateinit var image: SimpleDraweeView
    private lateinit var floorLayout: RelativeLayout
    private lateinit var floor: MyTextView
    private lateinit var childReplyContainer: LinearLayout
    private lateinit var quickReplyLayout: RelativeLayout
    private lateinit var status: ImageView

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        itemView = holder.itemView
        icon = holder.findViewOften(R.id.inform_comment_avatar)
        author = holder.findViewOften(R.id.inform_comment_author)
        content = holder.findViewOften(R.id.inform_comment_content)
        time = holder.findViewOften(R.id.inform_comment_publish_time)
        image = holder.findViewOften(R.id.inform_comment_image)
        floorLayout = holder.findViewOften(R.id.inform_comment_floor_layout)
        floor = holder.findViewOften(R.id.inform_comment_floor_no)
        childReplyContainer = holder.findViewOften(R.id.inform_comment_reply_container)
        quickReplyLayout = holder.findViewOften(R.id.quick_reply_layout)
        status = holder.findViewOften(R.id.user_status)
    }


    override fun bindData(data: Replies, holder: MoreViewHolder) {
        // User's avatar
        icon.run {
            // The resize suffix built from the avatar view is appended to the avatar URL before
            // loading.
            setImageURI(data.user.avatar.url + StringUtils.buildImageResize(icon))
            setOnClickListener { AvatarClickUtils.clickToMyProfile(this@InformCommentViewType.context, data.user) }
        }
        // author
        author.text = data.user.username
        //content
        if (data.deleted) {
            content.text = StringUtils.textFormatNoti(context.getString(R.string.inform_delete))
        } else if (!StringUtils.isEmpty(data.body)) {
            content.text = StringUtils.textFormat(data.body)
        }
        // Without this movement method, link spans inside the formatted text would not respond to
        // taps.
        content.movementMethod = LabelClickText.LocalLinkMovementMethod.getInstance()
        // Reply time
        time.text = StringUtils.compTime(SystemUtils.getTime(java.lang.Double.valueOf(data.ts)))
        val statusBadge = StringUtils.compUserBadge(data.user.badges)
        // Only the moderator and admin badge strings show an icon; any other result, including no
        // badge, hides the status view.
        when (statusBadge) {
            "user_badge_moderator" -> {
                status.visibility = View.VISIBLE
                status.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.icon_moderator))
            }
            "user_badge_admin" -> {
                status.visibility = View.VISIBLE
                status.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.icon_admin))
            }
            else -> status.visibility = View.GONE
        }
        // Floor
        if (StringUtils.isEmpty(data.floor_no)) {
            floorLayout.visibility = View.GONE
        } else {
            floorLayout.visibility = View.VISIBLE
            // floor_no must parse as an Int, because toInt throws NumberFormatException otherwise.
            floor.text = StringUtils.collapseNum(data.floor_no.toInt())
        }

        // This depends on body alone, but the no-attachment branch below makes content visible
        // again, so a deleted reply with an empty body and no image still shows its notice.
        if (StringUtils.isEmpty(data.body)) {
            content.visibility = View.GONE
        } else {
            content.visibility = View.VISIBLE
        }
        // image
        if (data.attachment != null) {
            image.visibility = View.VISIBLE
            // Sizes the image view from the attachment's width and height metadata and keeps the
            // size to pass to the zoom handler.
            val size = setImgSize(data.attachment.meta)
            image.setImageURI(data.attachment.url + StringUtils.buildImageResize(image))
            if (!StringUtils.isEmpty(data.attachment.url)) {
                AvatarClickUtils.clickToZoom(image, data.attachment.url + StringUtils.buildImageResize(image), size.width, size.height)
            }
        } else {
            image.visibility = View.GONE
            content.visibility = View.VISIBLE
        }
        // The card and the quick reply area carry the same data but different click types, 0 and
        // -1.
        itemView.setTag(R.id.icc_tag_commit_reply, data)
        itemView.setTag(R.id.icc_rv_reply_click_type, 0)
        holder.addOnClickListener(itemView)
        quickReplyLayout.setTag(R.id.icc_tag_commit_reply, data)
        quickReplyLayout.setTag(R.id.icc_rv_reply_click_type, -1)
        holder.addOnClickListener(quickReplyLayout)
        // A recycled holder still holds the rows from its previous item, so they are cleared
        // before new rows are added.
        childReplyContainer.removeAllViews()
        val reply = data.replies
        val replySize = reply.size
        for (i in 0 until replySize) {
            // At most two child replies are shown; with five in the list only indices 0 and 1 are
            // inflated.
            if (i >= 2) break
            val rep = reply[i]
            // The row is inflated with no parent, so its LinearLayout params are built below and
            // passed to addView.
            val subReplyLayout = LayoutInflater.from(context).inflate(R.layout.item_view_inform_sub_reply, null, false)
            subReplyLayout.setTag(R.id.icc_rv_reply_click_type, 1)
            subReplyLayout.setTag(R.id.icc_tag_commit_reply, data)
            holder.addOnClickListener(subReplyLayout)
            val authorName = subReplyLayout.findViewById<LabelClickText>(R.id.publish_detail_sub_reply_name)
            authorName.getRepliesText(String.format(context.getString(R.string.colon), rep.user.username), rep.body)
            val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The first row sits flush with the top, and each later row is spaced 10dp below the
            // one before it.
            if (i == 0) {
                params.topMargin = 0
            } else {
                params.topMargin = context.resources.getDimension(R.dimen.margin_10dp).toInt()
            }
            params.leftMargin = context.resources.getDimension(R.dimen.margin_9dp).toInt()
            params.rightMargin = context.resources.getDimension(R.dimen.margin_25dp).toInt()
            childReplyContainer.addView(subReplyLayout, params)
        }
        // This tests replies_count rather than the list size; with replies_count 7 and two replies
        // loaded, two rows and the more row appear.
        if (data.replies_count > 2) {
            val viewMoreLayout = LayoutInflater.from(context).inflate(R.layout.item_view_inform_sub_reply, null, false)
            viewMoreLayout.setTag(R.id.icc_rv_reply_click_type, 2)
            viewMoreLayout.setTag(R.id.icc_tag_commit_reply, data)
            holder.addOnClickListener(viewMoreLayout)
            viewMoreLayout.setBackgroundColor(context.resources.getColor(R.color.bg))
            val viewMore = viewMoreLayout.findViewById<LabelClickText>(R.id.publish_detail_sub_reply_name)
            viewMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_14dp))
            viewMore.setTypeface(Typeface.DEFAULT_BOLD)
            viewMore.text = String.format(context.getString(R.string.num_reply), data.replies_count)
            childReplyContainer.addView(viewMoreLayout)
            // The row was inflated with no parent, so these params are the defaults that addView
            // gave it in the LinearLayout; the width is then fixed at 150dp.
            val params = viewMoreLayout.layoutParams as LinearLayout.LayoutParams
            params.width = DisplayMetricsTools.dp2px(150f)
            params.topMargin = context.resources.getDimension(R.dimen.margin_10dp).toInt()
            params.leftMargin = context.resources.getDimension(R.dimen.margin_9dp).toInt()
            params.rightMargin = context.resources.getDimension(R.dimen.margin_25dp).toInt()

        }
        // Visibility follows the loaded list, so an empty list hides the container even if a more
        // row was added.
        if (data.replies.size == 0) {
            childReplyContainer.visibility = View.GONE
        } else {
            childReplyContainer.visibility = View.VISIBLE
        }

    }

    /**
     * The metadata width and height are converted to Double for ImageStyle, which returns the
     * display size; the image's parent must give it RelativeLayout params, or the cast throws
     * ClassCastException.
     */
    fun setImgSize(metaData: MetaData): ImageStyle.Size {
        val size = ImageStyle.getReplyImageSize(metaData.w.toDouble(), metaData.h.toDouble())
        val params = image.layoutParams as RelativeLayout.LayoutParams
        params.width = size.width
        params.height = size.height
        image.layoutParams = params
        return size
    }
}
