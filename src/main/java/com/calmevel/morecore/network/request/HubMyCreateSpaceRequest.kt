/*
 * Builds a fixed GET to hubAdminUrl/hub/created_spaces on the hub admin host, taking no arguments.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubMyCreateSpaceRequest : BaseRequest(NetworkController.hubAdminUrl + "/hub/created_spaces", KoalaRequestType.GET)
