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
    var my_reaction: ArrayList<String> = ArrayList()
    var topic: Topic? = null
    var user: User? = null
    var reactions_count: Reactions? = null
    var body: String? = null
    var replies: List<Replies> = ArrayList()
    /**
     * The backing field is Java transient, so Java serialization and serializers that honour
     * transient skip it.
     */
    @Transient
    var floor = 0
    var floor_no: String? = null
    var attachment: ReplyAttachment? = null

    /**
     * Builds a Replies tagged with type. Lists and nested objects are assigned, not copied, so the
     * returned Replies and this response share them.
     */
    fun clone(type: String): Replies {
        val outInside = Replies()
        outInside.id = this@PublishReplyResponse.id
        outInside.body = this@PublishReplyResponse.body
        outInside.ts = this@PublishReplyResponse.ts
        outInside.parent_id = this@PublishReplyResponse.parent_id
        outInside.replies_count = this@PublishReplyResponse.replies_count
        outInside.reactions_count = this@PublishReplyResponse.reactions_count
        outInside.user = this@PublishReplyResponse.user
        outInside.my_reaction = this@PublishReplyResponse.my_reaction
        outInside.replies = this@PublishReplyResponse.replies
        outInside.topic = this@PublishReplyResponse.topic
        outInside.floor = this@PublishReplyResponse.floor
        outInside.floor_no = this@PublishReplyResponse.floor_no
        outInside.attachment = this@PublishReplyResponse.attachment
        outInside.type = type
        return outInside
    }
}
