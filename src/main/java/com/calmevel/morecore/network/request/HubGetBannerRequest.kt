/*
 * Builds a fixed GET to baseApiUrl/admin/banners, the collection HubAddBannerRequest posts to.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubGetBannerRequest : BaseRequest(NetworkController.baseApiUrl + "/admin/banners", KoalaRequestType.GET)
