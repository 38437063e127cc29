/*
 * Builds a POST to baseApiUrl/conversations/{channel}/message_reads, with the channel string
 * placed into the path as given.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class MessageReadRequest(channel: String) : BaseRequest(NetworkController.baseApiUrl + "/conversations/" + channel + "/message_reads ", KoalaRequestType.POST)
