/*
 * Defines a GET to WeChat's fixed sns/userinfo endpoint on an absolute URL.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class WXUerInfoRequest : BaseRequest("https://api.weixin.qq.com/sns/userinfo", KoalaRequestType.GET)
