/*
 * Builds a GET for baseApiUrl/conversations/{id}/messages, where id names the conversation in the
 * path.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HistoryMessageRequest(id: String) : BaseRequest(NetworkController.baseApiUrl + "/conversations/" + id + "/messages", KoalaRequestType.GET)
