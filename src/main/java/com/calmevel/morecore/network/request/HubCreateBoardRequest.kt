/*
 * Builds a POST to baseApiUrl/admin/boards with a fixed URL and no constructor arguments.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubCreateBoardRequest : BaseRequest(NetworkController.baseApiUrl + "/admin/boards", KoalaRequestType.POST)
