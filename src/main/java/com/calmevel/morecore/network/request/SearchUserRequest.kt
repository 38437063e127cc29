package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 用户搜索
 */
class SearchUserRequest : BaseRequest(NetworkController.baseApiUrl + "/search/users", KoalaRequestType.GET)
