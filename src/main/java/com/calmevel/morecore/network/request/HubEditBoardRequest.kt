/*
 * Builds a PATCH request to baseApiUrl/admin/boards/{boardId}, the path HubDeleteBoardRequest
 * sends DELETE to.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubEditBoardRequest(boardId: String) : BaseRequest(NetworkController.baseApiUrl + "/admin/boards/" + boardId, KoalaRequestType.PATCH)
