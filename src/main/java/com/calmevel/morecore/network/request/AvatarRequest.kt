/*
 * Builds a PATCH to the user set_avatar endpoint by setting url and method after the no-argument
 * BaseRequest constructor runs, with the same URL for either value of inSpace.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class AvatarRequest (inSpace: Boolean) : BaseRequest() {
    init {
        if (inSpace) {
            url = "${NetworkController.baseApiUrl}/user/set_avatar"
        } else {
            url = "${NetworkController.baseApiUrl}/user/set_avatar"
        }
        method = KoalaRequestType.PATCH
    }
}
