/*
 * Holds a list of Space items with its Meta, both non-null by default.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Meta
import com.calmevel.morecore.model.Space

class HubMySpaceResponse : BaseResponse(){

    var spaces:ArrayList<Space> = ArrayList()
    var meta:Meta = Meta()
}
