/*
 * Holds one conversation channel's state and exposes it as a Conversation model through a computed
 * property.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Conversation
import com.calmevel.morecore.model.ConversationMessage
import com.calmevel.morecore.model.User

class ChannelShowResponse : BaseResponse() {
    var channel: String? = null
    var top_message: ConversationMessage? = null
    var unread_count: Int = 0
    var read_ts: String? = null
    var partner: User? = null
    /**
     * Builds a new Conversation from the five current fields on every read, so two reads give
     * different objects, and reassigning a field on one leaves this response unchanged.
     */
    val conversation: Conversation
        get() {
            val c = Conversation()
            c.channel = channel
            c.unread_count = unread_count
            c.read_ts = read_ts
            c.top_message = top_message
            c.partner = partner
            return c
        }
}
