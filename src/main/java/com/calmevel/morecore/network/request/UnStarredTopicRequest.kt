/*
 * Describes a DELETE on the base API's /user/favorited_topics path, given directly to the
 * BaseRequest constructor.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class UnStarredTopicRequest : BaseRequest(
    NetworkController.baseApiUrl + "/user/favorited_topics",
    KoalaRequestType.DELETE
)
