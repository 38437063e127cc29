/*
 * Builds a POST to hubPassportUrl/validates/username on the passport host, with a fixed URL.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubNicknameCheckRequest : BaseRequest(NetworkController.hubPassportUrl + "/validates/username", KoalaRequestType.POST)
