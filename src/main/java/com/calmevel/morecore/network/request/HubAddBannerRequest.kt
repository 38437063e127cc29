/*
 * Builds a POST to baseApiUrl/admin/banners; the constructor takes no arguments, so the path is
 * fixed.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubAddBannerRequest : BaseRequest(NetworkController.baseApiUrl + "/admin/banners", KoalaRequestType.POST)
