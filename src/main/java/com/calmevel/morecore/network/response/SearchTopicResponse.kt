/*
 * A list of SearchTopic results plus a Meta, both created at construction, so neither starts null.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Meta
import com.calmevel.morecore.model.SearchTopic

class SearchTopicResponse : BaseResponse() {
    var topics = ArrayList<SearchTopic>()
    var meta = Meta()
}
