/*
 * Builds a DELETE request to baseApiUrl/admin/boards/{boardId}; HubEditBoardRequest sends PATCH to
 * this path.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubDeleteBoardRequest(boardId: String) : BaseRequest(NetworkController.baseApiUrl + "/admin/boards/" + boardId, KoalaRequestType.DELETE)
