package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 滑动时 置顶界面变更状态
 *
 */
class LandScrollEvent(var position: Int, var positionOffset: Float, var fadeColor: List<IntArray>) : IEvent
