/*
 * Builds a GET for a user's topics, placing the given id between /users/ and /topics on the base
 * API.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class UserTopicRequest(id: String) : BaseRequest(
    NetworkController.baseApiUrl + "/users/" + id + "/topics",
    KoalaRequestType.GET
)
