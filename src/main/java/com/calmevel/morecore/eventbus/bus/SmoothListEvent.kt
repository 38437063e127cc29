package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

// 人的滚动绑定话题列表事件
class SmoothListEvent : IEvent
