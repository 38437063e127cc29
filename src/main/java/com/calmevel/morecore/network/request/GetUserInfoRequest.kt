/*
 * Builds a GET for /user whose base host depends on the inSpace flag given at construction.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class GetUserInfoRequest(inSpace: Boolean) : BaseRequest() {
    init {
        // The no-argument BaseRequest constructor runs first, then this init sets url and method:
        // true picks baseApiUrl, false picks hubPassportUrl.
        if (inSpace) {
            url = NetworkController.baseApiUrl + "/user"
        } else {
            url = NetworkController.hubPassportUrl + "/user"
        }
        method = KoalaRequestType.GET
    }
}
