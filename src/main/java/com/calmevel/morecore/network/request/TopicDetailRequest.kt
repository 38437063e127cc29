/*
 * Fetches one topic by GET, using /topics/{id} under the base API when identifier is empty, or
 * under that identifier's hub preview host otherwise.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType
import com.calmevel.morecore.utils.StringUtils

/**
 * 获取话题详情
 */
class TopicDetailRequest(identifier: String,  id: String) : BaseRequest() {

    init {
        if (StringUtils.isEmpty(identifier)) {
            url = NetworkController.baseApiUrl + "/topics/" + id
        } else {
            url = NetworkController.getHubPreviewHost(identifier) + "/topics/" + id
        }
        method = KoalaRequestType.GET
    }
}
