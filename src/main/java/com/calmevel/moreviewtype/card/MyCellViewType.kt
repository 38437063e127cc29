/*
 * Binds a simple list cell that shows a title and, when isHasMore is set, a "more" indicator. The
 * views are cached once in initView, and bindData fills them for each item.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.calmevel.morecore.model.MyCell
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class MyCellViewType: MoreViewType<MyCell>(R.layout.item_view_my_cell, MyCell::class) {

    private lateinit var context: Context
    private lateinit var title: MyTextView
    private lateinit var hasMore: ImageView
    private lateinit var itemView: View

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        context = holder.itemView.context
        title = holder.findViewOften(R.id.cell_title)
        hasMore = holder.findViewOften(R.id.cell_has_more)
    }

    override fun bindData(data: MyCell, holder: MoreViewHolder) {
        title.text = data.title
        // GONE, rather than INVISIBLE, lets the layout reclaim the indicator's space.
        if (data.isHasMore)
            hasMore.visibility = View.VISIBLE
        else
            hasMore.visibility = View.GONE
        // The whole MyCell is stored as the row's tag before the row is registered with the
        // holder's click handling.
        itemView.setTag(data)
        holder.addOnClickListener(itemView)
    }

}
