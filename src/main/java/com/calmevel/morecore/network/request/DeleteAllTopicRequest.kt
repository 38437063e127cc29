/*
 * Builds a DELETE request to baseApiUrl/users/{userId}/topics, with userId inserted verbatim into
 * the path.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class DeleteAllTopicRequest(userId: String) : BaseRequest(NetworkController.baseApiUrl + "/users/" + userId + "/topics", KoalaRequestType.DELETE)
