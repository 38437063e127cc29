/*
 * Event carrying a ConversationMessage that may be null, so receivers must check.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.ConversationMessage

class IMServerEvent(var message: ConversationMessage?) : IEvent
