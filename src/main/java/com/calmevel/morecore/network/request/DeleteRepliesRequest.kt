/*
 * Builds a DELETE request to baseApiUrl/replies/{id}, with id placed directly into the path.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class DeleteRepliesRequest(id: String) : BaseRequest(NetworkController.baseApiUrl + "/replies/" + id, KoalaRequestType.DELETE)
