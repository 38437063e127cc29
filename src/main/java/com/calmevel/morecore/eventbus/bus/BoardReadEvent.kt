package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 小组已读事件
 *
 */
class BoardReadEvent : IEvent
