/*
 * Builds a PATCH to the user's reset_password endpoint with a fixed country_code parameter of "86"
 * already added.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class ResetPwdRequest : BaseRequest() {

    init {
        url = NetworkController.baseApiUrl + "/user/reset_password"
        method = KoalaRequestType.PATCH
        addParams("country_code", "86")
    }
}
