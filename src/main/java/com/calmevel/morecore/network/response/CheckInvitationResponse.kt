/*
 * Holds only whether the checked invitation is available, false until set.
 */
package com.calmevel.morecore.network.response

class CheckInvitationResponse : BaseResponse() {

    var available: Boolean = false

}
