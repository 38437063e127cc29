/*
 * A list of Categories plus a Meta, both created at construction, so neither starts null.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Categories
import com.calmevel.morecore.model.Meta

class SpaceCategoriesResponse : BaseResponse() {
    var categories = ArrayList<Categories>()
    var meta = Meta()
}
