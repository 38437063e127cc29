/*
 * Holds a validate flag and a code string, defaulting to false and an empty string.
 */
package com.calmevel.morecore.network.response

class CheckPhoneResponse : BaseResponse() {
    var validate: Boolean = false
    var code: String = ""
}
