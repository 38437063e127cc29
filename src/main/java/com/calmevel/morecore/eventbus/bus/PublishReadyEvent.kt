package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * @Description: 发布等级可变事件
 */
class PublishReadyEvent(var ready: Boolean) : IEvent
