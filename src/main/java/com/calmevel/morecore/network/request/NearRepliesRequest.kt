package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 获取回复的临近回复
 * */
class NearRepliesRequest(id: String) : BaseRequest(NetworkController.baseApiUrl + "/replies/$id/near", KoalaRequestType.GET)
