package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * @Description: 是否显示分享
 */
class ShareDisplayEvent(val display: Boolean) : IEvent
