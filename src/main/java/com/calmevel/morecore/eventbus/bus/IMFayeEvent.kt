package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.ConversationMessage

/**
 * Faye消息收到时执行
 *
 */
class IMFayeEvent(var message: ConversationMessage) : IEvent
