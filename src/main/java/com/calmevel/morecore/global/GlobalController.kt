/*
 * Holds the current space, user roles and session info, writing each assignment through to
 * PreferencesStore.
 */
package com.calmevel.morecore.global

import com.calmevel.morecore.model.Space
import com.calmevel.morecore.network.response.SessionResponse
import com.calmevel.morecore.network.response.UserRolesResponse
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Logger

object GlobalController {

    var currentSpace:Space?=null
        set(value) {
            field = value
            PreferencesStore.setLastSpace(field)
            // Only non-null spaces are logged.
            value?.let { Logger.d("SpaceController", it.name) }
        }


    /**
     * Reads fall back to the stored permission whenever no value is held in memory.
     */
    var userRoles:UserRolesResponse?=null
        get() =field?:PreferencesStore.getUserPermission()
        set(value) {
            field = value
            PreferencesStore.setUserPermission(field)
        }

    //用户基本信息
    var userInfo: SessionResponse? = null
        get() = PreferencesStore.getUserInfo()
        set(value) {
            // The getter never reads this field; it always returns PreferencesStore's copy.
            field = value
            PreferencesStore.setUserInfo(value)
        }
}
