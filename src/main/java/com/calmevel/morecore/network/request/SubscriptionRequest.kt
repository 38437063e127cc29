package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 话题订阅
 */
class SubscriptionRequest : BaseRequest(NetworkController.baseApiUrl + "/subscriptions", KoalaRequestType.GET)
