/*
 * Shows a board header row with the session user's name and avatar. Clicks on the whole row are
 * forwarded through the holder, and the row is tagged with its avatar view.
 */
package com.calmevel.moreviewtype.card

import android.view.View
import com.calmevel.morecore.network.response.SessionResponse
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class CreateBoardHeaderViewType: MoreViewType<SessionResponse>(R.layout.item_view_create_board_header, SessionResponse::class){
    private lateinit var itemView: View
    private lateinit var title: MyTextView
    private lateinit var boardIcon: SimpleDraweeView

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.getItemView()
        title = holder.findViewOften(R.id.user_list_title)
        boardIcon = holder.findViewOften(R.id.board_avatar)
    }

    override fun bindData(data: SessionResponse, holder: MoreViewHolder) {
        title.text = data.username
        boardIcon.setImageURI(data.avatar.url)
        // The tag holds the avatar view rather than data, so the handler of the forwarded click
        // can reach the image view from the row.
        itemView.tag = boardIcon
        holder.addOnClickListener(itemView)
    }
}
