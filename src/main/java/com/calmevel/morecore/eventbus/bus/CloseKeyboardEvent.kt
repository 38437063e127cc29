package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/*
 * 关闭键盘事件
 *
 */
class CloseKeyboardEvent : IEvent
