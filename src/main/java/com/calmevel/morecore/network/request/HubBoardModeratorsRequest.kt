/*
 * Builds a GET for baseApiUrl/admin/boards/{boardId}/moderators, the moderators path under the
 * board named by boardId.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubBoardModeratorsRequest(boardId: String) : BaseRequest(NetworkController.baseApiUrl + "/admin/boards/" + boardId + "/moderators", KoalaRequestType.GET)
