/*
 * Builds a POST login request whose endpoint is picked by the login type, then attaches the same
 * device and app parameters that registration sends.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType
import com.calmevel.morecore.utils.SystemUtils

/**
 * 登陆
 */
class SessionsRequest(type: Int) : BaseRequest() {
    var type : Int = 0
    companion object {
        val MOBILE = 0
        var WECHAT = 1
            private set
        var WEIBO = 2
            private set
    }

    init {
        this.type = type
        this.method = KoalaRequestType.POST
        // Type 0 maps to /login, 1 to /login/wechat and 2 to /login/weibo; other values leave url
        // as the no-argument base constructor left it.
        if (type == MOBILE) {
            this.url = NetworkController.baseApiUrl + "/login"
        } else if (type == WECHAT) {
            this.url = NetworkController.baseApiUrl + "/login/wechat"
        } else if (type == WEIBO) {
            this.url = NetworkController.baseApiUrl + "/login/weibo"
        }
        addParams("device_id", SystemUtils.deviceId)
        addParams("device_name", SystemUtils.deviceName)
        addParams("device_system", SystemUtils.deviceSystem)
        addParams("app_version", SystemUtils.appVersion)
    }
}
