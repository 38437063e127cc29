/*
 * Configures a DELETE request to the base API's /logout path, with URL and method set in init.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class UserExitRequest : BaseRequest() {
    init {
        setUrl(NetworkController.baseApiUrl + "/logout")
        setMethod(KoalaRequestType.DELETE)
    }
}
