package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * boardId fills /admin/banners/{boardId}, so it takes the banner segment; sent as PATCH.
 */
class HubUpdateBannerRequest(boardId: String) : BaseRequest(NetworkController.baseApiUrl + "/admin/banners/" + boardId, KoalaRequestType.PATCH)
