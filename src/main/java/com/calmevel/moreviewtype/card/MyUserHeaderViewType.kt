/*
 * Fills the current user's header row from a SessionResponse. A non-empty id shows the avatar,
 * name and an admin or moderator medal; otherwise login prompts are shown. initView caches the
 * views and context that bindData uses, so it must run first.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.calmevel.morecore.network.response.SessionResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class MyUserHeaderViewType : MoreViewType<SessionResponse>(R.layout.item_view_my_user_header, SessionResponse::class) {

    private lateinit var avatar: SimpleDraweeView
    private lateinit var userName: MyTextView
    private lateinit var info: MyTextView
    private lateinit var medal: ImageView
    private lateinit var context: Context

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        avatar = holder.findViewOften(R.id.user_icon)
        userName = holder.findViewOften(R.id.user_name)
        info = holder.findViewOften(R.id.integration_space_user_info)
        medal = holder.findViewOften(R.id.user_medal)
    }

    override fun bindData(data: SessionResponse, holder: MoreViewHolder) {
        // Hidden first, so a reused holder never keeps a medal from an earlier bind, and the
        // logged-out branch leaves it hidden.
        medal.visibility = View.GONE
        if (!StringUtils.isEmpty(data.id)) {
            avatar.setImageURI(data.avatar.url + StringUtils.buildImageResize(avatar))
            userName.setText(data.username)
            info.text = ""
            // Only the admin and moderator badge constants show a medal; any other result hides
            // it.
            val badge = StringUtils.compUserBadge(data.badges)
            if (badge == Constants.USER_BADGE_ADMIN) {
                medal.visibility = View.VISIBLE
                medal.background = context.getResources().getDrawable(R.mipmap.icon_admin)
            } else if (badge == Constants.USER_BADGE_MODERATOR) {
                medal.visibility = View.VISIBLE
                medal.background = context.getResources().getDrawable(R.mipmap.icon_moderator)
            } else medal.visibility = View.GONE
        } else {
            // An empty URI replaces any earlier avatar image in the logged-out state.
            avatar.setImageURI("")
            userName.text = context.getString(R.string.please_login)
            info.text = context.getString(R.string.login_op)
        }
        // The whole row is registered for clicks in both the logged-in and the logged-out case.
        holder.addOnClickListener(holder.itemView)
    }
}
