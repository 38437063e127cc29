/*
 * Event carrying rightInfo and a position, plus an optional User map.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.User

class CreateBoardEvent(var rightInfo: String, var position: Int) : IEvent {

	/**
	 * Stays null unless the three-argument constructor is used.
	 */
	var userMap: Map<String, User>? = null

	constructor(rightInfo: String, position: Int, userMap: Map<String, User>) : this(rightInfo, position) {
		this.userMap = userMap
	}


}
