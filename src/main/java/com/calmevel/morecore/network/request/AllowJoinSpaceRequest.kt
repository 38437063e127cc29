/*
 * Builds a PATCH that approves the join request with the given id through the admin requests
 * endpoint.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class AllowJoinSpaceRequest(requestId: String) : BaseRequest(
    "${NetworkController.baseApiUrl}/admin/requests/$requestId/approve",
    KoalaRequestType.PATCH
)
