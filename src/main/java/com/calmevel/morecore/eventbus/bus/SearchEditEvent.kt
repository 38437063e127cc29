package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * @Description: 搜索框内容改变以及类型改变
 */
class SearchEditEvent(var isHub: Boolean, var text: String) : IEvent
