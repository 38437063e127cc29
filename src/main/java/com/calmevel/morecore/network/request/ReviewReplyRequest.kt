package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 回复的所有子回复
 */
class ReviewReplyRequest(id: String) : BaseRequest(NetworkController.baseApiUrl + "/replies/$id/child_replies", KoalaRequestType.GET)
