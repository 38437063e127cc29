/*
 * Shows one person's request to join a space as a list row: avatar, username, stated reason and an
 * action button styled by the request's state. initView caches the row's views in fields, so it
 * must run before bindData fills them for each JoinSpace. Taps on the button and long presses on
 * the row go through the holder. The JoinSpace is stored as each view's tag so the handler knows
 * which request was hit.
 */
package com.calmevel.moreviewtype.card

import android.view.View
import com.calmevel.morecore.model.JoinSpace
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class JoinSpacePeopleViewType constructor() : MoreViewType<JoinSpace>(R.layout.item_view_join_people, JoinSpace::class) {
    private lateinit var itemView: View
    private lateinit var avatar: SimpleDraweeView
    private lateinit var name: MyTextView
    private lateinit var reason: MyTextView
    private lateinit var allow: MyTextView

    override fun initView(holder: MoreViewHolder) {
        avatar = holder.findViewOften(R.id.user_avatar)
        name = holder.findViewOften(R.id.user_name)
        reason = holder.findViewOften(R.id.user_reason)
        allow = holder.findViewOften(R.id.allow)
        itemView = holder.itemView
    }

    override fun bindData(data: JoinSpace, holder: MoreViewHolder) {

        val url = data.user.avatar.url
        // The avatar URL gets a resize suffix built from the avatar view itself.
        avatar.setImageURI(url + StringUtils.buildImageResize(avatar))
        name.text = data.user.username
        reason.text = data.reason
        // A state other than these three matches no branch, so the button keeps whatever
        // background, color and text the reused row had before.
        when (data.state) {
            "approved" -> {
                allow.setOnClickListener(null)
                allow.background = null
                allow.setTextColor(itemView.resources.getColor(R.color.gray))
                allow.setText(R.string.approved)
            }
            "rejected" -> {
                allow.setOnClickListener(null)
                allow.background = null
                allow.setTextColor(itemView.resources.getColor(R.color.gray))
                allow.text = null
            }
            "pending" -> {
                holder.addOnClickListener(allow)
                allow.background = itemView.resources.getDrawable(R.drawable.widget_view_space_info_btn)
                allow.setTextColor(itemView.resources.getColor(R.color.bg))
                allow.tag = data
                allow.setText(R.string.accept)
            }
        }
        itemView.tag = data
        holder.addOnLongClickListener(itemView)
        allow.tag = data
        holder.addOnClickListener(allow)
    }

}
