/*
 * Holds the server's answer to sending a message and converts it to a ConversationMessage through
 * cloneMessage. Every field is nullable, and the sender and attachment objects are passed through
 * as they are.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.ConversationMessage
import com.calmevel.morecore.model.MessageAttachment
import com.calmevel.morecore.model.User

class SendPLResponse : BaseResponse() {
    var id: String? = null
    var text: String? = null
    var channel: String? = null
    var unique_id: String? = null
    var ts: String? = null
    var sender: User? = null
    var media_type: String? = null
    var attachment: MessageAttachment? = null

    /**
     * Assigns all eight fields to a new ConversationMessage; any other fields of that class keep
     * their defaults.
     */
    fun cloneMessage(): ConversationMessage {
        val message = ConversationMessage()
        message.id = id
        message.text = text
        message.sender = sender
        message.unique_id = unique_id
        message.channel = channel
        message.media_type = media_type
        message.attachment = attachment
        message.ts = ts
        return message
    }
}
