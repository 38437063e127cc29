/*
 * Builds a GET for a single board, inserting the given board id into the path unchanged.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class BoardInfoRequest(boardId: String) : BaseRequest(
    "${NetworkController.baseApiUrl}/boards/$boardId",
    KoalaRequestType.GET
)
