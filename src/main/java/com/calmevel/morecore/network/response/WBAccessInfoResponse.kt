/*
 * Carries an id, a screen_name and an avatar_large string, all nullable.
 */
package com.calmevel.morecore.network.response

class WBAccessInfoResponse: BaseResponse() {
    var id: String? = null
    var screen_name: String? = null
    var avatar_large: String? = null
}
