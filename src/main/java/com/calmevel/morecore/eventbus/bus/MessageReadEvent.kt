package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * @Description: 消息已读事件
 */
class MessageReadEvent : IEvent
