/*
 * Passes a DELETE request for the base API's /blocked_users path straight through the BaseRequest
 * constructor.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class UnBlockUserRequest : BaseRequest(
    NetworkController.baseApiUrl + "/blocked_users",
    KoalaRequestType.DELETE
)
