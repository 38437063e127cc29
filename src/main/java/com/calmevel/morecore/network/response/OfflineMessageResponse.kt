/*
 * Holds a nullable list of ConversationMessage items and a nullable Meta, so callers must handle
 * null for both.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.ConversationMessage
import com.calmevel.morecore.model.Meta

class OfflineMessageResponse : BaseResponse() {

    var messages:List<ConversationMessage>?= null
    var meta:Meta? = null
}
