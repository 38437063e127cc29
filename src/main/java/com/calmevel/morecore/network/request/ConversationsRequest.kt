/*
 * Builds a GET for the conversations collection on the versioned API root, with no path
 * parameters.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class ConversationsRequest : BaseRequest(
    "${NetworkController.baseApiUrl}/conversations",
    KoalaRequestType.GET
)
