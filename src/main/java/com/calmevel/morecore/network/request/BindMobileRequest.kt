/*
 * Builds a POST to the user bind_mobile endpoint and adds a country_code parameter of "86" to
 * every such request before any caller parameters.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class BindMobileRequest : BaseRequest() {
    init {
        url = "${NetworkController.baseApiUrl}/user/bind_mobile"
        method = KoalaRequestType.POST
        addParams("country_code", "86")
    }
}
