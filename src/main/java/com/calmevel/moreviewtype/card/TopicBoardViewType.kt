/*
 * Renders one Board row in a list: initView looks up the icon, title and selection-mark views
 * once, and bindData fills them for each Board. The row stores its Board as the view tag and
 * registers with the holder for clicks, so a click handler can read the Board back from the
 * clicked view.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.calmevel.morecore.model.Board
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class TopicBoardViewType() : MoreViewType<Board>(R.layout.item_view_topic_board, Board::class) {

    private lateinit var itemView: View
    private lateinit var context: Context
    private lateinit var boardIcon: SimpleDraweeView
    private lateinit var boardTitle: MyTextView
    private lateinit var select: ImageView

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        context = holder.itemView.context
        boardIcon = holder.findViewOften(R.id.board_item_image)
        boardTitle = holder.findViewOften(R.id.board_item_name)
        select = holder.findViewOften(R.id.board_item_select)
        // The mark is tinted with the focus color once at setup, so bindData only has to switch
        // its visibility.
        select.setColorFilter(context.resources.getColor(R.color.focus))
    }

    override fun bindData(data: Board, holder: MoreViewHolder) {
        var url = data.image.url
        // The icon URL gets a resize suffix that StringUtils builds from the icon view.
        boardIcon.setImageURI(url + StringUtils.buildImageResize(boardIcon))
        boardTitle.text = data.name
        if (data.select)
            // INVISIBLE, not GONE, keeps the mark's space, so the title does not shift between
            // selected and unselected rows.
            select.visibility = View.VISIBLE
        else
            select.visibility = View.INVISIBLE

        itemView.setTag(data)
        holder.addOnClickListener(itemView)
    }
}
