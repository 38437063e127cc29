/*
 * Declares a GET for space search, rooted at the hub admin URL rather than the base API.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class SearchSpaceRequest : BaseRequest(NetworkController.hubAdminUrl + "/hub/search/spaces", KoalaRequestType.GET)
