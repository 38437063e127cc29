/*
 * Holds a list of JoinSpace requests together with the accompanying Meta.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.JoinSpace
import com.calmevel.morecore.model.Meta

class JoinSpaceResponse :BaseResponse(){

    var requests:ArrayList<JoinSpace> = ArrayList()
    var meta:Meta = Meta()
}
