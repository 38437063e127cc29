/*
 * Builds a GET to the user typeahead search endpoint, used for looking up users to mention.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class AtUserRequest : BaseRequest(
    "${NetworkController.baseApiUrl}/search/users/typeahead",
    KoalaRequestType.GET
)
