/*
 * Builds a PATCH to hubPassportUrl/user/set_avatar on the passport host, taking no constructor
 * arguments.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubUpdateAvatarRequest : BaseRequest(NetworkController.hubPassportUrl + "/user/set_avatar", KoalaRequestType.PATCH)
