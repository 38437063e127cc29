package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 创建话题事件
 */
class NewTopicEvent : IEvent
