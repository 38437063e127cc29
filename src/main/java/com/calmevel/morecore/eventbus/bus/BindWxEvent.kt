/*
 * Event carrying an access token, refresh token and unionid as strings.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

class BindWxEvent(
		var access_token: String,
		var refresh_token: String,
		var unionid: String
) : IEvent
