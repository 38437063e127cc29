/*
 * Carries only a nullable Space in last_space, which is null unless set.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Space

class HubLeaveSpaceResponse : BaseResponse(){

    var last_space:Space? = null
}
