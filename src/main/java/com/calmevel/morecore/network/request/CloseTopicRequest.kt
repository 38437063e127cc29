/*
 * Builds a POST to the closed_topics endpoint on the versioned API root, with no path parameters.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class CloseTopicRequest : BaseRequest(
    "${NetworkController.baseApiUrl}/closed_topics",
    KoalaRequestType.POST
)
