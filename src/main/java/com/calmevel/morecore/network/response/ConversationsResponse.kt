/*
 * Holds a conversation list and an optional Meta; the list is typed non-null behind explicit
 * accessors and starts empty, whereas meta starts null.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Conversation
import com.calmevel.morecore.model.Meta

class ConversationsResponse : BaseResponse() {
    var meta: Meta? = null

    private var conversations: List<Conversation> = ArrayList()

    fun getConversations(): List<Conversation> {
        return conversations
    }

    fun setConversations(conversations: List<Conversation>) {
        this.conversations = conversations
    }

}
