/*
 * Defines a GET request to the fixed Weibo users/show.json endpoint.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class WBAccessInfoRequest : BaseRequest("https://api.weibo.com/2/users/show.json", KoalaRequestType.GET)
