/*
 * DELETEs one reaction from a topic; id 7 with action "like" targets /topics/7/reactions/like.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class ReactionDelTopicIdRequest(id: String, action: String) :
    BaseRequest(NetworkController.baseApiUrl + "/topics/" + id + "/reactions/" + action, KoalaRequestType.DELETE)
