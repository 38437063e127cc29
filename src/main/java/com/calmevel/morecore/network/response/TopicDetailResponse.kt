/*
 * Holds one topic's full detail and can copy it in two ways: cloneTopic builds the lighter Topic
 * model, and clone builds another TopicDetailResponse with a new type. Both copy references, so
 * the copy shares user, board and reactions_count with the source.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Board
import com.calmevel.morecore.model.Reactions
import com.calmevel.morecore.model.Topic
import com.calmevel.morecore.model.User
import java.io.Serializable
import java.util.ArrayList

class TopicDetailResponse : BaseResponse(), Serializable {
    var id: String? = null
    var title: String? = null
    var body: String? = null
    var excerpt: String? = null
    var attachment_type: String? = null
    var attachment_url: String? = null
    var user: User? = null
    var board: Board? = null
    var replies_count: Int = 0
    var views_count: Int = 0
    var favorited: Boolean = false
    var closed: Boolean = false
    var ts: String? = null
    var reactions_count: Reactions? = null
    var my_reactions: List<String> = ArrayList()
    var type:String = ""

    /**
     * Counts are turned into strings, so replies_count 12 becomes "12". Body, favorited, closed,
     * reactions_count, my_reactions and type are not copied.
     */
    fun cloneTopic(): Topic {
        val topic = Topic()
        topic.id = id
        topic.title = title
        topic.excerpt = excerpt
        topic.attachment_type = attachment_type
        topic.attachment_url = attachment_url
        topic.replies_count = replies_count.toString()
        topic.views_count = views_count.toString()
        topic.ts = ts
        topic.user = user
        topic.board = board
        return topic
    }


    /**
     * Copies every field but takes type from the argument, so the source keeps its own type.
     * my_reactions points to the same list as the source.
     */
    fun clone(type:String): TopicDetailResponse {
        val topic = TopicDetailResponse()
        topic.id = id
        topic.title = title
        topic.body = body
        topic.excerpt = excerpt
        topic.attachment_type = attachment_type
        topic.attachment_url = attachment_url
        topic.replies_count = replies_count
        topic.views_count = views_count
        topic.favorited = favorited
        topic.closed=closed
        topic.ts = ts
        topic.user = user
        topic.board = board
        topic.reactions_count = reactions_count
        topic.my_reactions = my_reactions
        topic.type=type
        return topic
    }
}
