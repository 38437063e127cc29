/*
 * Event carrying third-party login tokens and profile details.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 三方登录
 */
class ThirdPartyLoginEvent(var method: Int, var access_token: String, var refresh_token: String, var unionid: String, var nickname: String, var headerUrl: String) : IEvent {
    /**
     * Stays null unless assigned after construction.
     */
    var invitationCode: String? = null
}
