/*
 * Holds one request entry with an id, User, Space.SpaceQuestion, reason, state and created_ts,
 * each nullable and null unless set.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Space
import com.calmevel.morecore.model.User

class JoinSpacePeopleResponse : BaseResponse(){

    var id:String? = null
    var user:User? = null
    var question:Space.SpaceQuestion? = null
    var reason:String? = null
    var state:String? = null
    var created_ts:String? = null

}
