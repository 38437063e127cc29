/*
 * Builds a GET for the topics of one board, inserting the given id into the path unchanged.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class BoardsIdTopicRequest(id: String) : BaseRequest(
    "${NetworkController.baseApiUrl}/boards/$id/topics",
    KoalaRequestType.GET
)
