/*
 * Builds a PATCH request to the base API at /topics/ followed by the given id, which is appended
 * as passed.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class UpdateTopicRequest(id: String) : BaseRequest(
    NetworkController.baseApiUrl + "/topics/" + id,
    KoalaRequestType.PATCH
)
