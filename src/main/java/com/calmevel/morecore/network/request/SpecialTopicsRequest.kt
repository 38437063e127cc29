package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 获取特别话题
 */
class SpecialTopicsRequest : BaseRequest(NetworkController.baseApiUrl + "/special_topics", KoalaRequestType.GET)
