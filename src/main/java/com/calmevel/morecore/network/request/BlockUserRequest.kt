/*
 * Builds a POST to the blocked_users endpoint on the versioned API root, with no path parameters.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class BlockUserRequest : BaseRequest(
    "${NetworkController.baseApiUrl}/blocked_users",
    KoalaRequestType.POST
)
