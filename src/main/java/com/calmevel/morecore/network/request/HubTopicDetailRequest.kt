/*
 * Builds a GET for getHubPreviewHost(identifier) plus /topics/{id}: identifier picks the host, id
 * the topic.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubTopicDetailRequest(identifier: String, id: String) :
    BaseRequest(NetworkController.getHubPreviewHost(identifier) + "/topics/" + id, KoalaRequestType.GET)
