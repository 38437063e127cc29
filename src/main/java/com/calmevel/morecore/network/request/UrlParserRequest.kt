/*
 * Configures a POST to a fixed absolute URL-preview endpoint that does not go through
 * NetworkController.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class UrlParserRequest : BaseRequest() {
    init {
        setUrl("https://url-meta.service.example/api/v1/url_previews")
        setMethod(KoalaRequestType.POST)
    }
}
