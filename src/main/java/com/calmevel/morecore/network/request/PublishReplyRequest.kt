package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 话题回复
 */
class PublishReplyRequest(id: String) :
    BaseRequest(NetworkController.baseApiUrl + "/topics/" + id + "/replies", KoalaRequestType.POST)
