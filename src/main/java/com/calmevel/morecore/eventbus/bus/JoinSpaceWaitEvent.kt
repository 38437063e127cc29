package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 加入小组 等待
 *
 */
class JoinSpaceWaitEvent : IEvent
