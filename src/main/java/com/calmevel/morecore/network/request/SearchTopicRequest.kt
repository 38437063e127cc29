package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 话题搜索
 */
class SearchTopicRequest : BaseRequest(NetworkController.baseApiUrl + "/search/topics", KoalaRequestType.GET)
