/*
 * Shows an EmptyState as a message with an icon: initView keeps the image view, the text view and
 * the row, and bindData fills them.
 */
package com.calmevel.moreviewtype.card

import android.view.View
import android.widget.ImageView
import com.calmevel.morecore.model.EmptyState
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class EmptyStateViewType : MoreViewType<EmptyState>(R.layout.item_view_empty_state, EmptyState::class) {
    private lateinit var icon: ImageView
    private lateinit var text: MyTextView
    private lateinit var itemView: View

    override fun initView(holder: MoreViewHolder) {
        icon = holder.findViewOften(R.id.empty_image)
        text = holder.findViewOften(R.id.empty_text)
        itemView = holder.itemView
    }

    override fun bindData(data: EmptyState, holder: MoreViewHolder) {

        text.text = data.emptyText
        // emptyIcon is used as a drawable resource id, resolved through the row's resources and
        // set as the image view's background.
        icon.setBackgroundDrawable(itemView.resources.getDrawable(data.emptyIcon))
    }
}
