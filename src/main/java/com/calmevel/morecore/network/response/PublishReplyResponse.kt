/*
 * Holds the server's answer after a reply is published and turns it into a Replies model through
 * clone. All fields are mutable and most are nullable, while replies_count, my_reaction and
 * replies start as 0 or empty lists. Callers read the response, then call clone with a type label
 * to get a Replies that carries the same field values.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Reactions
import com.calmevel.morecore.model.Replies
import com.calmevel.morecore.model.ReplyAttachment
import com.calmevel.morecore.model.Topic
import com.calmevel.morecore.model.User

class PublishReplyResponse : BaseResponse() {
    var id: String? = null
    var ts: String? = null
    var parent_id: String? = null
    var replies_count: Int = 0
    /**
     * Starts as an empty list rather than null, so callers can iterate it without a null check.
     */
    var my_reaction: ArrayList<String> = ArrayList()
    var topic: Topic? = null
    var user: User? = null
    var reactions_count: Reactions? = null
    var body: String? = null
    var replies: List<Replies> = ArrayList()
    @Transient
    var floor = 0
    var floor_no: String? = null
    var attachment: ReplyAttachment? = null

    /**
     * Assigns each field from this response to a new Replies, including the transient floor value.
     * The type argument is the only value that does not come from the response.
     */
    fun clone(type: String): Replies {
        val reply = Replies()
        reply.id = this@PublishReplyResponse.id
        reply.body = this@PublishReplyResponse.body
        reply.ts = this@PublishReplyResponse.ts
        reply.parent_id = this@PublishReplyResponse.parent_id
        reply.replies_count = this@PublishReplyResponse.replies_count
        reply.reactions_count = this@PublishReplyResponse.reactions_count
        reply.user = this@PublishReplyResponse.user
        reply.my_reaction = this@PublishReplyResponse.my_reaction
        reply.replies = this@PublishReplyResponse.replies
        reply.topic = this@PublishReplyResponse.topic
        reply.floor = this@PublishReplyResponse.floor
        reply.floor_no = this@PublishReplyResponse.floor_no
        reply.attachment = this@PublishReplyResponse.attachment
        reply.type = type
        return reply
    }
}
