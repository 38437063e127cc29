/*
 * Carries a parsed UrlCard together with a numeric status and a code string.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.UrlCard
import java.io.Serializable

class UrlParserResponse : BaseResponse(), Serializable {
    var card: UrlCard? = null
    var status: Int = 0
    var code: String? = null

    /**
     * Runs the base finish step first, then lets the card set its type if card is not null.
     */
    override fun onResponseFinish() {
        super.onResponseFinish()
        card?.setCardType()
    }
}
