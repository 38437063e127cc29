/*
 * Event carrying closed and favorited flags plus boardId and ownId strings.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

class MenuSetEvent(var closed: Boolean, var favorited: Boolean, var boardId: String, var ownId: String) : IEvent
