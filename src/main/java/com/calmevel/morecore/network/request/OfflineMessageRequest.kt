package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 离线消息
 */
class OfflineMessageRequest : BaseRequest(NetworkController.baseApiUrl + "/messages", KoalaRequestType.GET)
