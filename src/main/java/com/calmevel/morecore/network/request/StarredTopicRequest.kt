package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 话题收藏
 */
class StarredTopicRequest : BaseRequest(NetworkController.baseApiUrl + "/user/favorited_topics", KoalaRequestType.POST)
