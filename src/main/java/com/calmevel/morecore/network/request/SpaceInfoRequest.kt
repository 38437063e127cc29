package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 获取圈子信息
 */
class SpaceInfoRequest : BaseRequest(NetworkController.baseApiUrl + "/space", KoalaRequestType.GET)
