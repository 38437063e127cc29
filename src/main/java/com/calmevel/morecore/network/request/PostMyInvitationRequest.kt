package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 生成邀请码
 */
class PostMyInvitationRequest :
    BaseRequest(NetworkController.baseApiUrl + "/user/invitation_codes", KoalaRequestType.POST)
