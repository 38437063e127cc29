/*
 * Builds a DELETE request for one topic at baseApiUrl/deleted_topics/{topicId}, the id
 * concatenated as given.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class DeleteDBTopicRequest(topicId: String) : BaseRequest(NetworkController.baseApiUrl + "/deleted_topics/" + topicId, KoalaRequestType.DELETE)
