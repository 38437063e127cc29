package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 重开话题
 */
class ReopenTopicRequest : BaseRequest(NetworkController.baseApiUrl + "/closed_topics", KoalaRequestType.DELETE)
