/*
 * Builds a GET for one conversation, placing the channel string directly as the last path segment.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class ChannelShowRequest(channel: String) : BaseRequest(
    "${NetworkController.baseApiUrl}/conversations/$channel",
    KoalaRequestType.GET
)
