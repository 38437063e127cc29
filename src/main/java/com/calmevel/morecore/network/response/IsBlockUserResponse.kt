/*
 * Holds a single blocked flag, which is false unless set.
 */
package com.calmevel.morecore.network.response

class IsBlockUserResponse:BaseResponse() {

    var blocked:Boolean = false
}
