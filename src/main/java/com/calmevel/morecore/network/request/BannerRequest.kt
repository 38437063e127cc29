/*
 * Builds a GET for banners, placing the given type string directly as the last path segment.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class BannerRequest(type: String) : BaseRequest(
    "${NetworkController.baseApiUrl}/banners/$type",
    KoalaRequestType.GET
)
