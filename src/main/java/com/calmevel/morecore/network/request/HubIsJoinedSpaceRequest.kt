/*
 * Builds a GET for getHubPreviewHost(identifier) plus /space/joined on the host chosen by the
 * identifier.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubIsJoinedSpaceRequest(identifier: String) : BaseRequest(NetworkController.getHubPreviewHost(identifier) + "/space/joined", KoalaRequestType.GET)
