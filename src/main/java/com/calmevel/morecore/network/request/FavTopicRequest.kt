/*
 * Builds a GET to baseApiUrl/user/favorited_topics with no id, so the path never names a user.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class FavTopicRequest : BaseRequest(NetworkController.baseApiUrl + "/user/favorited_topics", KoalaRequestType.GET)
