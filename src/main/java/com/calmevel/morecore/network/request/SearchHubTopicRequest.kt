package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 话题搜索
 */
class SearchHubTopicRequest : BaseRequest(NetworkController.hubAdminUrl + "/hub/search/topics", KoalaRequestType.GET)
