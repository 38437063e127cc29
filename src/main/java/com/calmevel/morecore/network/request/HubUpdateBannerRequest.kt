package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * bannerId fills /admin/banners/{bannerId}; sent as PATCH.
 */
class HubUpdateBannerRequest(bannerId: String) : BaseRequest(NetworkController.baseApiUrl + "/admin/banners/" + bannerId, KoalaRequestType.PATCH)
