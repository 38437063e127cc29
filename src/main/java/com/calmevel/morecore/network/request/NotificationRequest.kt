package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 提醒
 */
class NotificationRequest : BaseRequest(NetworkController.baseApiUrl + "/notifications", KoalaRequestType.GET)
