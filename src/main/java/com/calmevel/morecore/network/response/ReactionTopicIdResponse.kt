/*
 * Carries a list of reaction strings, starting empty, and a nullable Reactions count object.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Reactions

class ReactionTopicIdResponse : BaseResponse() {
    var my_reactions: List<String> = ArrayList()
    var reactions_count: Reactions? = null
}
