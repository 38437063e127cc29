/*
 * Builds a PATCH to hubAdminUrl/hub/spaces/{identifier}, so here the identifier goes into the
 * path, not the host.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubUpdateSpaceRequest(identifier: String) : BaseRequest(NetworkController.hubAdminUrl + "/hub/spaces/" + identifier, KoalaRequestType.PATCH)
