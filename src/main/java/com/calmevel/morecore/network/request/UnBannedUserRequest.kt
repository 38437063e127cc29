package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 解禁用户
 */
class UnBannedUserRequest : BaseRequest(NetworkController.baseApiUrl + "/banned_users", KoalaRequestType.DELETE)
