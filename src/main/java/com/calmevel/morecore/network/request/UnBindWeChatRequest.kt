/*
 * Points a request at the unbind_wechat endpoint, leaving its method as BaseRequest() sets it.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController

class UnBindWeChatRequest : BaseRequest() {
    init {
        url = NetworkController.baseApiUrl + "/user/unbind_wechat"
    }
}
