/*
 * Builds a PATCH to hubPassportUrl/user, the same URL HubUserInfoRequest reads with GET.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubUpdateHubUserInfoRequest : BaseRequest(NetworkController.hubPassportUrl + "/user", KoalaRequestType.PATCH)
