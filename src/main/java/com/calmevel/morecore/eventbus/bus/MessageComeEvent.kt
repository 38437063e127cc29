/*
 * Event carrying a single isRead flag set by whoever posts it.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

class MessageComeEvent(var isRead: Boolean) : IEvent
