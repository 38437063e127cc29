/*
 * Carries token fields along with errcode and errmsg. Every field is a nullable string, expires_in
 * included.
 */
package com.calmevel.morecore.network.response

class WXAccessTokenResponse: BaseResponse() {
    var access_token: String? = null
    var expires_in: String? = null
    var refresh_token: String? = null
    var openid: String? = null
    var scope: String? = null
    var unionid: String? = null
    var errcode: String? = null
    var errmsg: String? = null
}
