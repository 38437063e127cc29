package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 获取楼中楼的父回复
 * */
class ParentReplyRequest(id: String) : BaseRequest(NetworkController.baseApiUrl + "/replies/$id", KoalaRequestType.GET)
