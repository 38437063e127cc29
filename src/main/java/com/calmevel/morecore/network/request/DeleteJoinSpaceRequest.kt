/*
 * Builds a DELETE request to baseApiUrl/admin/requests/{requestId}, targeting one entry under that
 * collection by id.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class DeleteJoinSpaceRequest(requestId: String) : BaseRequest(NetworkController.baseApiUrl + "/admin/requests/" + requestId, KoalaRequestType.DELETE)
