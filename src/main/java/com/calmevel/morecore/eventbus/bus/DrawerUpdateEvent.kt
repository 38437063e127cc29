/*
 * Marker event with no fields; receivers react to its type alone.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

class DrawerUpdateEvent : IEvent
