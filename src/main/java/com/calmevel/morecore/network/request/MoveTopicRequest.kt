/*
 * Declares a POST request to the move_topics endpoint with no parameters of its own.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class MoveTopicRequest : BaseRequest(NetworkController.baseApiUrl + "/move_topics", KoalaRequestType.POST)
