package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

//登出事件
class LogoutEvent : IEvent
