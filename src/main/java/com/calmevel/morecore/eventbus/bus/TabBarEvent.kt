package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 切换 tabBar
 */
class TabBarEvent(var fragmentName: String, var isNoti: Boolean) : IEvent
