package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 通知空间请求
 */
class UpdateSpaceEvent : IEvent
