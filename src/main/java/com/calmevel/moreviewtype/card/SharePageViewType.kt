/*
 * Renders a Space as a share-page card. initView caches three views and the context. bindData then
 * sets a fixed image, the name, and a description that falls back to a string resource. The fields
 * are lateinit, so initView must run before bindData.
 */
package com.calmevel.moreviewtype.card

import android.content.Context

import com.calmevel.morecore.model.Space
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class SharePageViewType : MoreViewType<Space>(
    R.layout.item_view_share_page,
    Space::class
) {

    private lateinit var context: Context
    private lateinit var icon: SimpleDraweeView
    private lateinit var name: MyTextView
    private lateinit var desc: MyTextView

    override fun initView(holder: MoreViewHolder) {
        icon = holder.findViewOften(R.id.space_icon)
        name = holder.findViewOften(R.id.space_name)
        desc = holder.findViewOften(R.id.space_desc)
        context = holder.getItemView().context

    }

    override fun bindData(data: Space, holder: MoreViewHolder) {
        icon.setImageURI("res://${context.packageName}/${R.mipmap.ic_launcher}")
        name.text = data.name

        // When StringUtils reports the description as empty, a placeholder string resource is
        // shown instead.
        if (StringUtils.isEmpty(data.description)) {
            desc.setText(R.string.board_desc_null)
        } else {
            desc.text = data.description
        }
    }
}
