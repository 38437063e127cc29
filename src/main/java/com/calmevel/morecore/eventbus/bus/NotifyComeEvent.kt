/*
 * Event that reports a received notification as read or unread, with an optional type.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 接收到通知
 */
class NotifyComeEvent : IEvent {

    // 是否是已读通知 否则是未读
    var isRead: Boolean

    /**
     * Stays empty unless the two-argument constructor sets it.
     */
    var type: String = ""

    constructor(isRead: Boolean) {
        this.isRead = isRead
    }

    constructor(isRead: Boolean, type: String) {
        this.isRead = isRead
        this.type = type
    }
}
