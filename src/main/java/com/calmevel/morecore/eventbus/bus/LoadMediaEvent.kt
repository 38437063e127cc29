/*
 * Data class event pairing a message with fromFaye, compared by value.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.ConversationMessage

data class LoadMediaEvent(val message: ConversationMessage, val fromFaye: Boolean) : IEvent
