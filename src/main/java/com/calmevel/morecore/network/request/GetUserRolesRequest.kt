/*
 * Builds a fixed GET to baseApiUrl/user/permissions, taking no constructor arguments at all.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class GetUserRolesRequest : BaseRequest(NetworkController.baseApiUrl + "/user/permissions", KoalaRequestType.GET)
