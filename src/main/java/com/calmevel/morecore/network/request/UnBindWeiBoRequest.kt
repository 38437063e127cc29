/*
 * Configures a DELETE request to the base API's /user/unbind_weibo path, with both set in the init
 * block.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class UnBindWeiBoRequest : BaseRequest() {
    init {
        setUrl(NetworkController.baseApiUrl + "/user/unbind_weibo")
        setMethod(KoalaRequestType.DELETE)
    }
}
