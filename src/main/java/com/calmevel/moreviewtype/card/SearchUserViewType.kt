/*
 * Shows one user search result as an avatar and a name, and makes the row respond to clicks and
 * long clicks. initView caches the views that bindData later fills. bindData puts the User itself
 * in the row's tag so both handlers can read it.
 */
package com.calmevel.moreviewtype.card

import android.view.View
import com.calmevel.morecore.model.User
import com.calmevel.morecore.network.response.AvatarResponse
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

/**
 * Describe: 搜索用户
 */

class SearchUserViewType : MoreViewType<User>(R.layout.item_view_search_user, User::class) {

    private lateinit var icon: SimpleDraweeView
    private lateinit var name: MyTextView
    private lateinit var itemView: View

    override fun initView(holder: MoreViewHolder) {
        icon = holder.findViewOften(R.id.search_user_item_avatar)
        name = holder.findViewOften(R.id.search_user_item_name)
        itemView = holder.itemView
    }

    override fun bindData(data: User, holder: MoreViewHolder) {
        // A non-empty avatar_url replaces the avatar object with a new one holding that URL.
        // Otherwise the existing avatar's url is used unchanged.
        if (!StringUtils.isEmpty(data.avatar_url)) {
            data.avatar = AvatarResponse()
            data.avatar.url = data.avatar_url
        }
        icon.setImageURI(data.avatar.url + StringUtils.buildImageResize(icon))
        name.text = data.username
        itemView.tag = data

        holder.addOnClickListener(itemView)
        holder.addOnLongClickListener(itemView)
    }
}
