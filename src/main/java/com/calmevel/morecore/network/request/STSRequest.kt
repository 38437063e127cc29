package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * STSRequest
 */
class STSRequest : BaseRequest(NetworkController.baseApiUrl + "/user/aliyun_sts_token", KoalaRequestType.POST)
