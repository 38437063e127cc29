/*
 * Builds a fixed GET to hubPassportUrl/user, matching GetUserInfoRequest when inSpace is false.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubUserInfoRequest : BaseRequest(NetworkController.hubPassportUrl + "/user", KoalaRequestType.GET)
