/*
 * Fills a board card with the board's icon, name, description, topic and reply counts, plus a row
 * of moderator avatars. initView looks up the views once and keeps them in lateinit fields, and
 * bindData writes the Board into them, so initView must run first. The moderator row is cleared
 * and rebuilt on every bind. The board is attached to the moderator section so that clicks
 * reported through the holder can tell which board was tapped.
 */
package com.calmevel.moreviewtype.card

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.calmevel.morecore.model.Board
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class BoardPageViewType: MoreViewType<Board>(R.layout.item_view_board_page, Board::class) {

    private lateinit var boardIcon: SimpleDraweeView
    private lateinit var boardName: MyTextView
    private lateinit var boardDesc: MyTextView
    private lateinit var boardTopicCount: MyTextView
    private lateinit var boardReplyCount: MyTextView
    private lateinit var boardMasterLayout: LinearLayout
    private lateinit var itemView: View
    private lateinit var web_master_layout: RelativeLayout

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        boardIcon = holder.findViewOften(R.id.board_item_image)
        boardName = holder.findViewOften(R.id.board_item_name)
        boardDesc = holder.findViewOften(R.id.board_item_desc)
        boardTopicCount = holder.findViewOften(R.id.board_item_topic_count)
        boardReplyCount = holder.findViewOften(R.id.board_item_reply_count)
        boardMasterLayout = holder.findViewOften(R.id.board_web_master_list)
        web_master_layout = holder.findViewOften(R.id.web_master_layout)
    }

    override fun bindData(data: Board, holder: MoreViewHolder) {
        // The image URL gets a resize suffix that StringUtils builds from the target view.
        boardIcon.setImageURI(data.image?.url + StringUtils.buildImageResize(boardIcon))
        boardName.text = data.name
        boardTopicCount.text = data.topics_count.toString()
        boardReplyCount.text = data.replies_count.toString()

        // An empty description falls back to the board_desc_null string resource.
        if (!StringUtils.isEmpty(data.description)) {
            boardDesc.text = data.description
        } else {
            boardDesc.setText(R.string.board_desc_null)
        }
        val moderators = data.moderators
        // A null or empty moderator list hides the whole moderator section.
        if (moderators.isNullOrEmpty()) {
            web_master_layout.visibility = View.GONE
        } else {
            web_master_layout.visibility = View.VISIBLE
            // Old avatars are removed first because the card's views are reused; without this,
            // each bind would append more avatars.
            boardMasterLayout.removeAllViews()
            for (user in moderators!!) {
                // The avatar view is inflated with attachToRoot false so that it takes the
                // parent's layout params, and it is then added by hand below.
                val master_view = LayoutInflater.from(itemView.context).inflate(R.layout.widget_view_board_master, boardMasterLayout, false) as LinearLayout
                val user_avatar = master_view.findViewById<SimpleDraweeView>(R.id.board_user)
                user_avatar.setImageURI(user.avatar?.url + StringUtils.buildImageResize(user_avatar))
                boardMasterLayout.addView(master_view)
            }
            // The tag holds the bound Board for the click handler registered through the holder.
            web_master_layout.tag = data
            holder.addOnClickListener(web_master_layout)
        }
    }


}
