/*
 * Event with two nullable fields, filled by whichever constructor is called.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.ConversationMessage

/**
 * 消息发送事件，携带消息或其uniqueId
 *
 */
class MessageOutEvent : IEvent {
	/**
	 * Each constructor sets exactly one field, leaving the other null.
	 */
	var message: ConversationMessage? = null
	var uniqueId: String? = null

	constructor(message: ConversationMessage) {
		this.message = message
	}

	constructor(uniqueId: String) {
		this.uniqueId = uniqueId
	}
}
