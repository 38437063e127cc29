package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.Space

/**
 * 登录事件
 */
class SessionEvent(var lastSpace: Space?, var isLogin: Boolean) : IEvent
