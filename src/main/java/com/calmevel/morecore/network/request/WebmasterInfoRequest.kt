/*
 * Builds a GET to /space/webmaster on the host that NetworkController.getHubPreviewHost derives
 * from the given identifier.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class WebmasterInfoRequest(identifier: String) : BaseRequest(
    NetworkController.getHubPreviewHost(identifier) + "/space/webmaster",
    KoalaRequestType.GET
)
