/*
 * Builds a DELETE on the replies collection of the given user, inserting the user id into the path
 * unchanged.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class DeleteAllReplyRequest(userId: String) : BaseRequest(
    "${NetworkController.baseApiUrl}/users/$userId/replies",
    KoalaRequestType.DELETE
)
