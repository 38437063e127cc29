/*
 * Builds a summary card for pending requests to join a space: a title with the request count, the
 * age of the first request and a row of small requester avatars. initView caches the title, time
 * and avatar container once, and bindData refills them on every bind. A tap anywhere on the card
 * is forwarded through the holder.
 */
package com.calmevel.moreviewtype.card

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.calmevel.morecore.network.response.JoinSpaceResponse
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.morecore.utils.SystemUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class JoinSpaceViewType() : MoreViewType<JoinSpaceResponse>(R.layout.item_view_join_space, JoinSpaceResponse::class) {
    private lateinit var title: MyTextView
    private lateinit var time: MyTextView
    private lateinit var parent: LinearLayout
    private lateinit var itemView: View
    private lateinit var context: Context

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        context = holder.itemView.context
        title = holder.findViewOften(R.id.inform_item_inform_title)
        time = holder.findViewOften(R.id.inform_item_time)
        parent = holder.findViewOften(R.id.inform_item_inform_custom_layout)
    }

    override fun bindData(data: JoinSpaceResponse, holder: MoreViewHolder) {
        title.text = String.format(context.getString(R.string.space_join), judgeSize(data))
        // Reads the first request, so the list must not be empty; an empty list throws here.
        val d = data.requests[0].created_ts
        time.text = StringUtils.compTime(SystemUtils.getTime(d.toDouble()))
        // The container is cleared first because a reused card still holds avatars from its last
        // bind.
        parent.removeAllViews()
        // Up to the first three requesters get their avatar, the next one a "more" icon
        for (request in data.requests) {
            val inflater = LayoutInflater.from(itemView.context)
            val root = inflater.inflate(R.layout.widget_view_board_master, parent, false) as LinearLayout
            val img = root.findViewById(R.id.board_user) as SimpleDraweeView
            // With five requests, positions 0 to 2 get avatars and position 3 gets the more icon,
            // after which the loop stops, leaving four children.
            if (data.requests.indexOf(request) > 2) {
                img.setImageURI(Uri.parse("res:// /" + R.mipmap.icon_more_mem))
                parent.addView(root)
                break
            } else {
                img.setImageURI(request.user.avatar.url + StringUtils.buildImageResize(img))
                parent.addView(root)
            }
        }
        holder.addOnClickListener(itemView)
    }

    /**
     * Gives the count for the title, for example "12+" when meta.more is set and "12" otherwise.
     */
    private fun judgeSize(response: JoinSpaceResponse): String {
        return if (response.meta.more) {
            "${response.requests.size}+"
        } else {
            "${response.requests.size}"
        }
    }
}
