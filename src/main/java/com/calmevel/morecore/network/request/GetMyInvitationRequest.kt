/*
 * Builds a fixed GET to baseApiUrl/user/invitation_codes; with no arguments, every instance has
 * one URL.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class GetMyInvitationRequest : BaseRequest(NetworkController.baseApiUrl + "/user/invitation_codes", KoalaRequestType.GET)
