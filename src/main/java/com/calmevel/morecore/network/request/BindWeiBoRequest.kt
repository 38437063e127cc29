/*
 * Builds a POST to the user bind_weibo endpoint by setting url and method in init after the
 * no-argument constructor.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class BindWeiBoRequest : BaseRequest() {
    init {
        url = "${NetworkController.baseApiUrl}/user/bind_weibo"
        method = KoalaRequestType.POST
    }
}
