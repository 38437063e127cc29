/*
 * Fields of the server's answer to publishing a topic, added to whatever BaseResponse holds.
 * Counts default to 0, favorited to false and my_reaction to an empty list, and every other field
 * may be null.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Board
import com.calmevel.morecore.model.Reactions
import com.calmevel.morecore.model.User

class PublishTopicResponse : BaseResponse() {
    var id: String? = null
    var ts: String? = null
    var title: String? = null
    var body: String? = null
    var views_count: Int = 0
    var replies_count: Int = 0
    var reactions_count: Reactions? = null
    var excerpt: String? = null
    var board: Board? = null
    var user: User? = null
    var attachment_type: String? = null
    var attachment_url: String? = null
    var favorited: Boolean = false
    var my_reaction: List<String> = ArrayList()
}
