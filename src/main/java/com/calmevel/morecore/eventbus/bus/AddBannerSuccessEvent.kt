/*
 * Event that carries one Banner to whoever receives it.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.Banner

class AddBannerSuccessEvent(var banner: Banner) : IEvent
