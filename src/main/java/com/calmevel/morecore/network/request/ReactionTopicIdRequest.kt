package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 话题回应(喜欢\举报......)
 */
class ReactionTopicIdRequest(id: String) :
    BaseRequest(NetworkController.baseApiUrl + "/topics/" + id + "/reactions", KoalaRequestType.POST)
