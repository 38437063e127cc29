/*
 * Carries a single verified flag, which stays false unless it is set.
 */
package com.calmevel.morecore.network.response

class VerifyCodeResponse: BaseResponse() {
    var verified: Boolean = false
}
