/*
 * Carries a Meta object and a list of Topic entries, and both are non-null from the start.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Meta
import com.calmevel.morecore.model.Topic
import java.util.ArrayList

/**
 * 话题类
 */
class TopicsResponse : BaseResponse() {
    var meta: Meta = Meta()

    var topics: ArrayList<Topic> = ArrayList()


}
