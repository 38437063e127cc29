/*
 * Sends a PATCH to /user on the base API when inSpace is true, or on the hub passport host
 * otherwise; only the host differs between the branches.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class UpdateUserInfoRequest(inSpace: Boolean) : BaseRequest() {
    init {
        if (inSpace) {
            setUrl(NetworkController.baseApiUrl + "/user")
            setMethod(KoalaRequestType.PATCH)
        } else {
            setUrl(NetworkController.hubPassportUrl + "/user")
            setMethod(KoalaRequestType.PATCH)
        }
    }
}
