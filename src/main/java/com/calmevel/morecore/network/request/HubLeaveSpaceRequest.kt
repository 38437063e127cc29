/*
 * Builds a DELETE to baseApiUrl/space/leave; the path carries no space id or user id.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubLeaveSpaceRequest : BaseRequest(NetworkController.baseApiUrl + "/space/leave", KoalaRequestType.DELETE)
