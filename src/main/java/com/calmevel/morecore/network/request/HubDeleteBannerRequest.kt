/*
 * Builds a DELETE to baseApiUrl/admin/banners/{bannerId}, the path HubUpdateBannerRequest sends
 * PATCH to.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubDeleteBannerRequest(bannerId: String) :
    BaseRequest(NetworkController.baseApiUrl + "/admin/banners/" + bannerId, KoalaRequestType.DELETE)
