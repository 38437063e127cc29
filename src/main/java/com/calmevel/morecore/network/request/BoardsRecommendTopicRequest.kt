/*
 * Builds a GET to the boards topics endpoint, which takes no board id, on the versioned API root.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class BoardsRecommendTopicRequest : BaseRequest(
    "${NetworkController.baseApiUrl}/boards/topics",
    KoalaRequestType.GET
)
