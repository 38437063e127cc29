package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 我的圈子垃圾桶
 */
class MySpaceTrashTopicRequest : BaseRequest(NetworkController.baseApiUrl + "/deleted_topics", KoalaRequestType.GET)
