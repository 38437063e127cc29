package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class VerificationCodeRequest(rt: Int) : BaseRequest() {

    init {
        // Both modes POST; rt only chooses the URL.
        setMethod(KoalaRequestType.POST)
        if (rt == GET_CODE) {
            setUrl(NetworkController.baseApiUrl + "/verification_codes")
        } else if (rt == VERIFY_CODE) {
            setUrl(NetworkController.baseApiUrl + "/verification_codes/verify")
        }
        // country_code is always sent as "86", whatever rt is.
        addParams("country_code", "86")

    }

    companion object {
        val GET_CODE = 0
        var VERIFY_CODE = 1
            private set
    }
}
