package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 消息 左侧抽屉打开
 *
 */
class DrawerOpenEvent : IEvent
