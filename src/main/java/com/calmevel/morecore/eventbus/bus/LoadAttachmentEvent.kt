/*
 * Event carrying a string key and an integer position.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

class LoadAttachmentEvent(var key: String, var position: Int) : IEvent
