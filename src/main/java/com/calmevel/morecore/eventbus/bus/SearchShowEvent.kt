package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * @Description: 搜索的显示和隐藏
 */
class SearchShowEvent(var isShow: Boolean) : IEvent
