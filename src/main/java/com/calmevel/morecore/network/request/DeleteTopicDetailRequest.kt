/*
 * Builds a GET request that reads baseApiUrl/deleted_topics/{id}, the path DeleteDBTopicRequest
 * sends DELETE to.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class DeleteTopicDetailRequest(id: String) : BaseRequest(NetworkController.baseApiUrl + "/deleted_topics/" + id, KoalaRequestType.GET)
