/*
 * Builds a POST to the moderators endpoint of the given board under the admin path of the
 * versioned API.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class AllotModeratorsRequest(boardId: String) : BaseRequest(
    "${NetworkController.baseApiUrl}/admin/boards/$boardId/moderators",
    KoalaRequestType.POST
)
