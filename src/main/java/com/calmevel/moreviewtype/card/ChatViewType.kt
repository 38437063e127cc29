/*
 * Renders one conversation row with the partner's avatar and name, a formatted time for the latest
 * message, a preview and an unread badge. initView stores the child views, and bindData relies on
 * them to reset and refill the row on every bind. When the partner has sent unread messages,
 * bindData also posts a MessageComeEvent on the default EventBus. The partner is stored as the
 * row's tag for click handling.
 */
package com.calmevel.moreviewtype.card

import android.view.View

import com.calmevel.morecore.eventbus.EventBus
import com.calmevel.morecore.eventbus.bus.MessageComeEvent
import com.calmevel.morecore.global.GlobalController
import com.calmevel.morecore.model.Conversation
import com.calmevel.morecore.utils.StringUtils
import com.calmevel.moreviewtype.R
import com.calmevel.moreviewtype.view.MyTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.mellarix.library.MoreViewHolder
import com.mellarix.library.MoreViewType

class ChatViewType() : MoreViewType<Conversation>(R.layout.item_view_chat, Conversation::class) {

    private lateinit var itemView: View
    private lateinit var avatar: SimpleDraweeView
    private lateinit var name: MyTextView
    private lateinit var time: MyTextView
    private lateinit var content: MyTextView
    private lateinit var unReadCount: MyTextView

    override fun initView(holder: MoreViewHolder) {
        itemView = holder.itemView
        avatar = holder.findViewOften(R.id.chat_item_avatar)
        name = holder.findViewOften(R.id.chat_item_name)
        time = holder.findViewOften(R.id.chat_item_time)
        content = holder.findViewOften(R.id.chat_item_content)
        unReadCount = holder.findViewOften(R.id.chat_item_unread_count)
    }

    override fun bindData(data: Conversation, holder: MoreViewHolder) {
        // The badge is reset first because rows are reused; if userInfo is null, it stays hidden.
        unReadCount.visibility = View.GONE
        val avatarUrl = data.partner.avatar.url + StringUtils.buildImageResize(avatar)
        avatar.setImageURI(avatarUrl)
        name.text = data.partner.username
        // ts is scaled by 1000 before formatting, for example 12.5 becomes 12500.
        time.text = StringUtils.compTime(data.top_message.ts.toDouble().times(1000).toLong())

        // Unread badge only for messages sent by the partner
        val user = GlobalController.userInfo
        if (user != null) {
            val userId = user.id
            // The badge shows only when there are unread messages and the latest one was not sent
            // by the current user.
            if (data.unread_count != 0 && data.top_message.sender.id != userId) {
                unReadCount.visibility = View.VISIBLE
                // This is posted on every such bind, so binding the same row again posts it again.
                EventBus.getDefault().post(MessageComeEvent(false))
                // Counts above 99 leave the badge visible but empty: 120 shows no number, while 99
                // shows "99".
                if (data.unread_count > 99) {
                    unReadCount.text = null
                } else {
                    unReadCount.text = data.unread_count.toString()
                }
            } else {
                unReadCount.visibility = View.GONE
            }
        }

        // Only text messages show their content. Each other known media type gets its own fixed
        // bracketed label, and anything unrecognised gets a generic one.
        when (data.top_message.media_type) {
            "text" -> {
                content.text = data.top_message.text
            }
            "audio" -> {
                content.text = "[语音]"
            }
            "image" -> {
                content.text = "[图片]"
            }
            "video" -> {
                content.text = "[视频]"
            }
            "location" -> {
                content.text = "[位置]"
            }
            else -> {
                content.text = "[未知消息]"
            }
        }
        // The tag holds the partner rather than the conversation, for whatever the registered
        // click handling reads.
        itemView.tag = data.partner
        holder.addOnClickListener(itemView)
    }

}
