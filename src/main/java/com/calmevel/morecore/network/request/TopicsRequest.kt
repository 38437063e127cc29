package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 话题列表
 */
class TopicsRequest : BaseRequest(NetworkController.baseApiUrl + "/topics", KoalaRequestType.GET)
