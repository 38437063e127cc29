/*
 * Binds a Topic to a list row: counts, author, board, time, an optional thumbnail and avatar, and
 * a title that may be split across the title and desc views. The thumbnail step also writes
 * share_thumb back into the Topic, so binding changes the data item. The title's available width
 * depends on whether the thumbnail is visible, so the thumbnail step must run before the title
 * split. The row is tagged with the Topic and registered for click and long-click through the
 * holder.
 */
package com.calmevel.moreviewtype.card

import android.util.TypedValue
import android.view.View
import android.widget.ImageView

import com.calmevel.morecore.model.Topic
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class TopicViewType(
) : MoreViewType<Topic>(R.layout.item_view_topic, Topic::class) {

    private lateinit var itemView: View
    private lateinit var avatar: SimpleDraweeView
    private lateinit var thumb: SimpleDraweeView
    private lateinit var author: MyTextView
    private lateinit var boardName: MyTextView
    private lateinit var title: MyTextView
    private lateinit var ts: MyTextView
    private lateinit var desc: MyTextView
    private lateinit var commentAmount: MyTextView
    private lateinit var viewAmount: MyTextView
    private lateinit var topicTo: ImageView

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        avatar = holder.findViewOften(R.id.topic_user_icon)
        thumb = holder.findViewOften(R.id.topic_item_thumb_image)
        author = holder.findViewOften(R.id.topic_user_name)
        boardName = holder.findViewOften(R.id.topic_board)
        title = holder.findViewOften(R.id.topic_item_title)
        ts = holder.findViewOften(R.id.topic_time)
        desc = holder.findViewOften(R.id.topic_item_desc)
        commentAmount = holder.findViewOften(R.id.topic_comment)
        viewAmount = holder.findViewOften(R.id.topic_views)
        topicTo = holder.findViewOften(R.id.topic_to)
    }

    override fun bindData(data: Topic, holder: MoreViewHolder) {

        // Both counts are converted to Int before collapseNum shortens them for display.
        commentAmount.text = StringUtils.collapseNum(data.replies_count.toInt())
        viewAmount.text = StringUtils.collapseNum(data.views_count.toInt())

        if (!StringUtils.isEmpty(data.user.username)) {
            author.visibility = View.VISIBLE
            author.text = data.user.username
        } else {
            author.visibility = View.GONE
        }

        // With no else branch, an empty board name leaves the view's earlier text in place.
        if(!StringUtils.isEmpty(data.board.name)){
            boardName.text = data.board.name
        }

        ts.text = StringUtils.compTime(SystemUtils.getTime(java.lang.Double.valueOf(data.ts)))

        if (!StringUtils.isEmpty(data.attachment_url)) {
            thumb.visibility = View.VISIBLE
            // A URL that already carries the image-processing query is used unchanged. Any other
            // URL gets the resize suffix for the thumb view appended. The same resulting URL is
            // stored in share_thumb.
            if (data.attachment_url.contains("?x-oss-process=image")) {
                thumb.setImageURI(data.attachment_url)
                data.share_thumb = data.attachment_url
            } else {
                thumb.setImageURI(data.attachment_url + StringUtils.buildImageResize(thumb))
                data.share_thumb = data.attachment_url + StringUtils.buildImageResize(thumb)
            }
        } else {
            thumb.visibility = View.GONE
        }

        if (data.user.avatar != null) {
            avatar.visibility = View.VISIBLE
            val url = data.user.avatar.url
            avatar.setImageURI(url + StringUtils.buildImageResize(avatar))
        } else {
            avatar.visibility = View.GONE
        }

        val titleStr = data.title

        val titleLength = titleStr.length

        // Screen width minus 30dp without a thumbnail, or minus 153dp with one. If dp2px converts
        // at density 3, a 1080px screen gives 1080 - 90 = 990px, or 1080 - 459 = 621px.
        val titleRealWidth: Int
        if (thumb.visibility == View.GONE){
            titleRealWidth = DisplayMetricsTools.widthPixels - DisplayMetricsTools.dp2px(30f)
        }else{
            titleRealWidth = DisplayMetricsTools.widthPixels - DisplayMetricsTools.dp2px(153f)
        }

        // The result is used as a character index into the title. A result of 0 falls through to
        // the no-split branch below.
        val length = DisplayMetricsTools.getTextWidth(title,titleStr,titleRealWidth)

        // an overlong title continues in the desc view instead of the excerpt
        if ( titleLength >= length && length != 0){
            // Take a 40-character title with length 25: the title view shows characters 0–24 and
            // desc shows 25–39 in larger black text. If length is 0 or larger than the title, the
            // else branch runs instead.
            title.text  = titleStr.substring(0, length)
            desc.text = titleStr.substring(length, titleStr.length)
            // These sizes are dp, not sp.
            desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            desc.setTextColor(itemView.resources.getColor(R.color.black))
            title.setTextColor(itemView.resources.getColor(R.color.black))
        }else{
            // The full title is shown, and desc shows the excerpt in smaller gray text. Both
            // branches set desc size and color, so its styling always matches the current case.
            title.text = titleStr
            desc.text = data.excerpt
            desc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            desc.setTextColor(itemView.resources.getColor(R.color.gray))
            title.setTextColor(itemView.resources.getColor(R.color.black))
        }

        // The tag lets the click and long-click handlers registered below read the Topic from the
        // row view.
        itemView.tag = data
        holder.addOnClickListener(itemView)
        holder.addOnLongClickListener(itemView)

    }

}
