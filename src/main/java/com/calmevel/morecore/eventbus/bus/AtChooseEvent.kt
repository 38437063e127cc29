/*
 * Event carrying a chosen User together with an integer tag.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.User

class AtChooseEvent(var user: User, var tag: Int) : IEvent
