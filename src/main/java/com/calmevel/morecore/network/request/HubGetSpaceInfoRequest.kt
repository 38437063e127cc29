/*
 * Builds a GET for getHubPreviewHost(identifier) plus /space, reading from the host the identifier
 * selects.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubGetSpaceInfoRequest(identifier: String) : BaseRequest(NetworkController.getHubPreviewHost(identifier) + "/space", KoalaRequestType.GET)
