/*
 * Builds a GET for getHubPreviewHost(identifier) plus /topics, reading topics from the
 * identifier-selected host.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class HubPreviewTopicRequest(identifier: String) : BaseRequest(NetworkController.getHubPreviewHost(identifier) + "/topics", KoalaRequestType.GET)
