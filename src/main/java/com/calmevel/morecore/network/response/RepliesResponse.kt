/*
 * A list of Replies plus a Meta, both created at construction, so neither starts null.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Meta
import com.calmevel.morecore.model.Replies

class RepliesResponse : BaseResponse() {
    var replies = ArrayList<Replies>()
    var meta = Meta()
}
