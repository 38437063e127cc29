/*
 * Builds a GET request for one user at /users/ plus the given id on the base API.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class UserInfoRequest(id: String) : BaseRequest(
    NetworkController.baseApiUrl + "/users/" + id,
    KoalaRequestType.GET
)
