package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.Space

/**
 * 小组删除事件
 *
 */
class LeaveSpaceEvent(var space: Space) : IEvent
