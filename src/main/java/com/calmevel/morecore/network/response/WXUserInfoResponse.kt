/*
 * Carries user profile fields along with errcode and errmsg, all nullable. Privilege is a list of
 * any element type, so readers must cast its items.
 */
package com.calmevel.morecore.network.response

class WXUserInfoResponse: BaseResponse() {
    var openid: String? = null
    var nickname: String? = null
    var sex: String? = null
    var province: String? = null
    var city: String? = null
    var country: String? = null
    var headimgurl: String? = null
    var privilege: List<*>? = null
    var unionid: String? = null
    var errcode: String? = null
    var errmsg: String? = null
    var language: String? = null
}
