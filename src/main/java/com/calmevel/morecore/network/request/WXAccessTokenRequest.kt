/*
 * Defines a GET to WeChat's fixed OAuth2 access-token endpoint, outside NetworkController.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class WXAccessTokenRequest : BaseRequest("https://api.weixin.qq.com/sns/oauth2/access_token", KoalaRequestType.GET)
