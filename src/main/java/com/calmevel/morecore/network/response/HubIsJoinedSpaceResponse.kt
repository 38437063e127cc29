/*
 * Holds joined and left flags plus an optional state string.
 */
package com.calmevel.morecore.network.response

class HubIsJoinedSpaceResponse : BaseResponse(){

    var joined:Boolean = false
    var left:Boolean = false
    var state:String? = null
}
