package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class VerificationCodeRequest(type: Int) : BaseRequest() {

    init {
        // Both modes POST; type only chooses the URL.
        setMethod(KoalaRequestType.POST)
        if (type == GET_CODE) {
            setUrl(NetworkController.baseApiUrl + "/verification_codes")
        } else if (type == VERIFY_CODE) {
            setUrl(NetworkController.baseApiUrl + "/verification_codes/verify")
        }
        // country_code is always sent as "86", whatever type is.
        addParams("country_code", "86")

    }

    companion object {
        val GET_CODE = 0
        var VERIFY_CODE = 1
            private set
    }
}
