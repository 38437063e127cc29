/*
 * Renders a ShareItem row. initView caches the context, root view, icon and title from the holder,
 * and bindData fills them in and registers the root for clicks, with the item stored as its tag.
 * initView must run before bindData, because the lateinit fields are read there.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.calmevel.morecore.model.ShareItem
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class ShareItemViewType : MoreViewType<ShareItem>(
    R.layout.item_view_share_item,
    ShareItem::class
) {

    private lateinit var context: Context
    private lateinit var itemView: View
    private lateinit var icon: ImageView
    private lateinit var title: MyTextView

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        itemView = holder.itemView
        icon = holder.findViewOften(R.id.share_icon)
        title = holder.findViewOften(R.id.share_title)
    }

    override fun bindData(data: ShareItem, holder: MoreViewHolder) {
        icon.setBackgroundDrawable(context.resources.getDrawable(data.icon))
        title.text = data.title
        // The tag carries the bound item, so a listener registered through the holder can read
        // which ShareItem was tapped.
        itemView.tag = data
        holder.addOnClickListener(itemView)
    }
}
