/*
 * Carries a Meta object and a list of SpecialTopic entries, and both stay null until they are
 * assigned.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Meta
import com.calmevel.morecore.model.SpecialTopic

class SpecialTopicsResponse: BaseResponse() {
    var meta: Meta? = null
    var special_topics: List<SpecialTopic>? = null
}
