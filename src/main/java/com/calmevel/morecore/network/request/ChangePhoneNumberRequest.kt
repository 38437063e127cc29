/*
 * Builds a POST to the user change_phone_number endpoint and adds a country_code parameter of "86"
 * to every such request.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class ChangePhoneNumberRequest : BaseRequest() {
    init {
        url = "${NetworkController.baseApiUrl}/user/change_phone_number"
        method = KoalaRequestType.POST
        addParams("country_code", "86")
    }
}
