/*
 * Builds a POST to getHubPreviewHost(identifier) plus /space/join, letting the identifier select
 * the host.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubAddSpaceRequest(identifier: String) : BaseRequest(NetworkController.getHubPreviewHost(identifier) + "/space/join", KoalaRequestType.POST)
