/*
 * Builds a GET to baseApiUrl/admin/banners, the same method and URL as HubGetBannerRequest.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubGetSpaceBannerRequest : BaseRequest(NetworkController.baseApiUrl + "/admin/banners", KoalaRequestType.GET)
