/*
 * Builds a GET for baseApiUrl/blocked_users/{userId}, reading the entry for that one user id.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class IsBlockUserRequest(userId: String) : BaseRequest(NetworkController.baseApiUrl + "/blocked_users/" + userId, KoalaRequestType.GET)
