/*
 * Binds a topic-detail response to the header row: avatar with a resize suffix, author, board
 * name, formatted time, an optional bio and an optional badge icon. initView looks the views up
 * once and stores them in lateinit fields. bindData then fills those fields, so it depends on
 * initView having run first. The avatar carries the user object as its tag and is registered for
 * clicks through the holder, so a click handler can read the user back from the view.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.calmevel.morecore.network.response.TopicDetailResponse
import com.calmevel.morecore.utils.Constants
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class TopicDetailHeaderViewType : MoreViewType<TopicDetailResponse>(R.layout.item_view_topic_detail_header, TopicDetailResponse::class) {

    /**
     * Taken from the item view in initView and used only to load the badge drawables in bindData.
     */
    private lateinit var context:Context

    private lateinit var avatar:SimpleDraweeView

    private lateinit var author:MyTextView

    private lateinit var board:MyTextView

    private lateinit var time:MyTextView

    private lateinit var bio:MyTextView

    private lateinit var status:ImageView

    override fun initView(holder: MoreViewHolder) {

        context = holder.itemView.context
        avatar = holder.findViewOften(R.id.topic_detail_header_avatar)

        author = holder.findViewOften(R.id.topic_detail_header_author)
        board = holder.findViewOften(R.id.topic_detail_header_board)
        time = holder.findViewOften(R.id.topic_detail_header_time)
        bio = holder.findViewOften(R.id.topic_detail_header_author_bio)
        status = holder.findViewOften(R.id.user_status)
    }

    override fun bindData(data: TopicDetailResponse, holder: MoreViewHolder) {

        val url = data.user?.avatar?.url
        avatar.setImageURI(url + StringUtils.buildImageResize(avatar))
        author.text = data.user?.username
        board.text = data.board?.name
        time.text = StringUtils.compTime(SystemUtils.getTime(java.lang.Double.valueOf(data.ts)))

        // Both branches set visibility, so the bio view always follows the current data: it is
        // shown only for a non-empty bio and hidden otherwise.
        if (!StringUtils.isEmpty(data.user?.bio)){
            bio.visibility = View.VISIBLE
            bio.text = data.user?.bio
        }else{
            bio.visibility = View.GONE
        }

        // A null user or null badges falls back to 0 before compUserBadge maps it. Only the admin
        // and moderator results show an icon, and any other value hides it.
        val userStatus = StringUtils.compUserBadge(data.user?.badges ?: 0)

        if (userStatus == Constants.USER_BADGE_ADMIN) {
            status.visibility = View.VISIBLE
            status.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.icon_admin))
        } else if (userStatus == Constants.USER_BADGE_MODERATOR) {
            status.visibility = View.VISIBLE
            status.setBackgroundDrawable(context.resources.getDrawable(R.mipmap.icon_moderator))
        } else {
            status.visibility = View.GONE
        }

        // The tag lets the click handler registered on the next line read the user from the
        // clicked view. The tag is null when data.user is null.
        avatar.tag = data.user
        holder.addOnClickListener(avatar)
    }
}
