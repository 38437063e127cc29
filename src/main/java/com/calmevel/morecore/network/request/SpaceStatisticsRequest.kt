package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 获取圈子统计信息
 */
class SpaceStatisticsRequest : BaseRequest(NetworkController.baseApiUrl + "/admin/statistics", KoalaRequestType.GET)
