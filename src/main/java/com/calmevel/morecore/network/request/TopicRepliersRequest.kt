package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 话题回复者
 */
class TopicRepliersRequest(topicId: String) :
    BaseRequest(NetworkController.baseApiUrl + "/topics/" + topicId + "/repliers", KoalaRequestType.GET)
