/*
 * Shows one space in search results: its icon with a size suffix, its name, its description, and a
 * privacy icon chosen by join_mode. The bound Space is stored in the row's tag, and the row is
 * registered with the holder's click mechanism, so whatever handles the click can read which space
 * was tapped. initView must run before bindData.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.calmevel.morecore.model.Space
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class SearchSpaceViewType: MoreViewType<Space>(R.layout.item_view_search_space, Space::class) {


    private lateinit var context: Context
    private lateinit var itemView: View
    private lateinit var spaceIcon: SimpleDraweeView
    private lateinit var spaceName: MyTextView
    private lateinit var spaceDesc: MyTextView
    private lateinit var spaceType: ImageView

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        itemView = holder.itemView
        spaceIcon = holder.findViewOften(R.id.drawer_space_icon)
        spaceName = holder.findViewOften(R.id.drawer_space_name)
        spaceDesc = holder.findViewOften(R.id.drawer_space_des)
        spaceType = holder.findViewOften(R.id.space_type)
    }

    override fun bindData(data: Space, holder: MoreViewHolder) {
        // The image URL is the icon URL followed by a suffix that StringUtils.buildImageResize
        // derives from the spaceIcon view.
        spaceIcon.setImageURI(data.icon!!.url + StringUtils.buildImageResize(spaceIcon))
        spaceName.text = data.name
        spaceDesc.text = data.description

        // A reused row may still show the privacy icon of the space it showed before.
        spaceType.visibility = View.GONE
        if (!StringUtils.isEmpty(data.join_mode)) {
            // Only "question" makes the icon visible. The other values, and an empty join_mode,
            // leave it hidden by the reset above.
            when (data.join_mode) {

                "public" -> {
                    spaceType.setVisibility(View.GONE)
                }
                "question" -> {
                    spaceType.setVisibility(View.VISIBLE)
                    // The icon is set as the view's background, not its image source.
                    spaceType.background = context.resources.getDrawable(R.mipmap.icon_privacy_space)
                }
                "pay" -> {

                }
                else->{
                    spaceType.setVisibility(View.GONE)
                }
            }
        }

        // The tag lets a click handler recover the Space of the tapped row.
        itemView.tag = data
        holder.addOnClickListener(itemView)
    }
}
