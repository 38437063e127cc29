package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 举报
 */
class ReportsRequest : BaseRequest(NetworkController.baseApiUrl + "/reports", KoalaRequestType.POST)
