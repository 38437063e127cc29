/*
 * Builds a fixed GET to hubAdminUrl/hub/joined_spaces on the hub admin host, taking no arguments.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubMyJoinSpaceRequest : BaseRequest(NetworkController.hubAdminUrl + "/hub/joined_spaces", KoalaRequestType.GET)
