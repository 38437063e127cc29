/*
 * Builds a DELETE request to baseApiUrl/topics/{id}, targeting one topic by the given id.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class DeleteTopicRequest(id: String) : BaseRequest(NetworkController.baseApiUrl + "/topics/" + id, KoalaRequestType.DELETE)
