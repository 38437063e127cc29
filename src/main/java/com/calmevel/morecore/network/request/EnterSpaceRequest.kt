/*
 * Builds a POST to getHubPreviewHost(identifier) plus /space/enter, so the identifier chooses the
 * host, not the path.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class EnterSpaceRequest(identifier: String) :
    BaseRequest(NetworkController.getHubPreviewHost(identifier) + "/space/enter", KoalaRequestType.POST)
