/*
 * Builds a GET to the boards collection endpoint on the versioned API root.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class BoardsRequest : BaseRequest(
    "${NetworkController.baseApiUrl}/boards",
    KoalaRequestType.GET
)
