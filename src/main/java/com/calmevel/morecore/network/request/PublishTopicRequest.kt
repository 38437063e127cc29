package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 发布话题
 */
class PublishTopicRequest(id: String) :
    BaseRequest(NetworkController.baseApiUrl + "/boards/" + id + "/topics", KoalaRequestType.POST)
