/*
 * Builds a DELETE that removes the given user as a moderator of the given board, with both ids
 * inserted into the admin path.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class CancelBoardModeratorRequest(boardId: String, userId: String) : BaseRequest(
    "${NetworkController.baseApiUrl}/admin/boards/$boardId/moderators/$userId",
    KoalaRequestType.DELETE
)
