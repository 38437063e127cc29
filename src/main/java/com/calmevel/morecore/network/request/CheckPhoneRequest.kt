/*
 * Builds a POST to the phone_number validation endpoint by setting url and method in init after
 * the no-argument constructor.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class CheckPhoneRequest : BaseRequest() {
    init {
        url = "${NetworkController.baseApiUrl}/validates/phone_number"
        method = KoalaRequestType.POST
    }
}
