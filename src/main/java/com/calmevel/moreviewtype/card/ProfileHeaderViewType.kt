/*
 * Fills a profile header row from a SessionResponse: initView looks up its views once and keeps
 * them in lateinit fields, and bindData then writes the avatar, bio, the message-or-edit choice
 * and the badge or level line into them. bindData relies on initView having already run on the
 * same instance, because reading an unset lateinit field throws. The message-or-edit choice
 * compares the shown id with GlobalController.userInfo, so the result depends on that global state
 * at bind time. The button click is not handled here; it is passed to the holder.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.network.response.SessionResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.DisplayMetricsTools
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.method.AvatarClickUtils
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class ProfileHeaderViewType : MoreViewType<SessionResponse>(R.layout.item_view_profile_header, SessionResponse::class) {

    private lateinit var context: Context
    private lateinit var avatar: SimpleDraweeView
    private lateinit var status: ImageView
    private lateinit var message: ImageView
    private lateinit var level: TextView
    private lateinit var bio: MyTextView
    private lateinit var edit: MyTextView
    private lateinit var btn: RelativeLayout
    private lateinit var levelLayout: FrameLayout

    override fun initView(holder: MoreViewHolder) {
        context = holder.itemView.context
        avatar = holder.findViewOften(R.id.space_info)
        status = holder.findViewOften(R.id.user_status)
        message = holder.findViewOften(R.id.user_message)
        level = holder.findViewOften(R.id.user_level)
        bio = holder.findViewOften(R.id.user_bio)
        edit = holder.findViewOften(R.id.user_edit)
        btn = holder.findViewOften(R.id.profile_btn)
        levelLayout = holder.findViewOften(R.id.user_level_layout)
    }

    override fun bindData(data: SessionResponse, holder: MoreViewHolder) {

        // 头像
        avatar.setImageURI(data.avatar.url + StringUtils.buildImageResize(avatar))

        // 点击大图
        AvatarClickUtils.clickToZoom(avatar, data.avatar.url + StringUtils.buildImageResize(avatar),
                DisplayMetricsTools.widthPixels, DisplayMetricsTools.widthPixels)


        // BIO
        if (StringUtils.isEmpty(data.bio)) {
            // An empty bio falls back to the no_bio string, so a reused row never keeps the bio of
            // the profile it showed before.
            bio.setText(R.string.no_bio)
        } else {
            bio.text = data.bio
        }


        // 消息or编辑
        val userInfo = GlobalController.userInfo
        // A null userInfo, or a different id, counts as someone else's profile, so message is
        // shown. Both views get their visibility in each branch so a recycled row never keeps both
        // or neither.
        if (userInfo != null && data.id == userInfo.id) {
            message.visibility = View.GONE
            edit.visibility = View.VISIBLE
        } else {
            message.visibility = View.VISIBLE
            edit.visibility = View.GONE
        }

        // 等级
        val badge = StringUtils.compUserBadge(data.badges)
        // compUserBadge reduces the badge list to one value, and admin is checked before
        // moderator. Each branch sets the status visibility, the level background and the
        // typeface, so no style carries over from an earlier binding.
        if (badge == Constants.USER_BADGE_ADMIN) {
            status.visibility = View.VISIBLE
            status.background = context.resources.getDrawable(R.mipmap.icon_admin)
            // The background is cleared because the plain-level branch sets one that would
            // otherwise stay on a reused row.
            levelLayout.background = null
            level.typeface = Typeface.DEFAULT
            level.setText(R.string.admin)
        } else if (badge == Constants.USER_BADGE_MODERATOR) {
            status.visibility = View.VISIBLE
            status.background = context.resources.getDrawable(R.mipmap.icon_moderator)
            levelLayout.background = null
            level.typeface = Typeface.DEFAULT
            level.setText(R.string.moderator)
        } else {
            status.visibility = View.GONE
            level.setTypeface(Typeface.DEFAULT, Typeface.ITALIC)
            levelLayout.background = context.resources.getDrawable(R.drawable.widget_view_level)
            val str = context.getString(R.string.level)
            // R.string.level must hold a format specifier that fits the type of data.level. For
            // example, with %s and a level of 7, the 7 replaces the specifier.
            level.text = String.format(str, data.level)
        }

        // btn gets no listener of its own here. It is registered through the holder's
        // addOnClickListener instead.
        holder.addOnClickListener(btn)

    }
}
