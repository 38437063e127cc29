/*
 * Builds a fixed GET to baseApiUrl/admin/requests; DeleteJoinSpaceRequest targets single entries
 * under this path.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class JoinSpaceRequest : BaseRequest(NetworkController.baseApiUrl + "/admin/requests", KoalaRequestType.GET)
