/*
 * Builds a POST to hubAdminUrl/hub/spaces, using the hub admin host rather than baseApiUrl.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubCreateSpaceRequest : BaseRequest(NetworkController.hubAdminUrl + "/hub/spaces", KoalaRequestType.POST)
