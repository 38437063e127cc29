/*
 * A list of Space results plus a Meta, both created at construction, so neither starts null.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Meta
import com.calmevel.morecore.model.Space

class SearchSpaceResponse : BaseResponse() {
    var spaces = ArrayList<Space>()
    var meta = Meta()
}
