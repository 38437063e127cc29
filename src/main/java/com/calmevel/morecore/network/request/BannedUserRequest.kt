/*
 * Builds a POST to the banned_users endpoint on the versioned API root, with no path parameters.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class BannedUserRequest : BaseRequest(
    "${NetworkController.baseApiUrl}/banned_users",
    KoalaRequestType.POST
)
