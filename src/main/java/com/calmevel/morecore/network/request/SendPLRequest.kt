package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 私聊
 */
class SendPLRequest(channel: String) :
    BaseRequest(NetworkController.baseApiUrl + "/conversations/" + channel + "/messages", KoalaRequestType.POST)
