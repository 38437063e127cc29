package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 切换个人
 */
class SwitchSpaceEvent : IEvent
