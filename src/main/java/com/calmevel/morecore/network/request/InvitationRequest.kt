/*
 * Builds a fixed GET to baseApiUrl/settings, taking no constructor arguments.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class InvitationRequest : BaseRequest(NetworkController.baseApiUrl + "/settings", KoalaRequestType.GET)
