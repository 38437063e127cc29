package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.Space

/**
 * 抽屉 读取小组未读状态
 *
 */
class DrawerUnreadEvent(var space: Space?) : IEvent
