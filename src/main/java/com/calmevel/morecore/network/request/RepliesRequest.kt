/*
 * Fetches a topic's replies by GET, from the base API when identifier is empty and otherwise from
 * that identifier's hub preview host; both hosts use the path /topics/{topicId}/replies.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType
import com.calmevel.morecore.utils.StringUtils

/**
 * 话题回复列表
 */
class RepliesRequest(identifier: String, topicId: String) : BaseRequest() {

    init {
        if (StringUtils.isEmpty(identifier)) {
            url = NetworkController.baseApiUrl + "/topics/" + topicId + "/replies"
        } else {
            url = NetworkController.getHubPreviewHost(identifier) + "/topics/" + topicId + "/replies"
        }
        method = KoalaRequestType.GET
    }
}
