/*
 * Builds a POST to the check_invitation_codes endpoint on the versioned API root, with no path
 * parameters.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class CheckInvitationRequest : BaseRequest(
    "${NetworkController.baseApiUrl}/check_invitation_codes",
    KoalaRequestType.POST
)
