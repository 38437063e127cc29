package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 话题打开或者关闭
 */
class TopicCloseEvent(var isClose:Boolean) : IEvent
