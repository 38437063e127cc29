package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 恢复话题
 */
class RecoverTopicRequest(topicId: String) :
    BaseRequest(NetworkController.baseApiUrl + "/deleted_topics/" + topicId + "/restore", KoalaRequestType.PATCH)
