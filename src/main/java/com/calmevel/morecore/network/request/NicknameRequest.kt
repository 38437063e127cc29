/*
 * Validates a username by POST: the no-argument constructor targets the base API, while passing an
 * identifier targets that identifier's hub preview host instead.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

/**
 * 验证昵称
 */
class NicknameRequest : BaseRequest {
    constructor() : super() {
        url = NetworkController.baseApiUrl + "/validates/username"
        method = KoalaRequestType.POST
    }

    constructor(identifier: String) : super(
        NetworkController.getHubPreviewHost(identifier) + "/validates/username",
        KoalaRequestType.POST
    )
}
