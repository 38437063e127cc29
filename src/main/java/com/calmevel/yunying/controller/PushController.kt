/*
 * Keeps the push installation's pushID field in step with login state: with a stored token it
 * holds the user's push_id, and otherwise it holds the literal "logout". The init block runs on
 * first use of the object and makes HomeActivity the default target for pushes. Both paths write
 * the field, save in the background, and save once more inside the callback.
 */
package com.calmevel.yunying.controller

import com.avos.avoscloud.AVException
import com.avos.avoscloud.AVInstallation
import com.avos.avoscloud.PushService
import com.avos.avoscloud.SaveCallback
import com.calmevel.morecore.store.shared.PreferencesStore
import com.calmevel.morecore.utils.Logger
import com.calmevel.yunying.HomeActivity
import com.calmevel.yunying.MainApplication

object PushController {

    init {
        PushService.setDefaultPushCallback(MainApplication.getApp(), HomeActivity::class.java)
    }

    /**
     * Picks registration or logout depending on whether a token is stored.
     */
    fun initPush() {
        if (PreferencesStore.getToken() == null) {
            logoutPush()
        } else {
            registerPush()
        }
    }

    private fun registerPush() {
        //注册推送
        val installation = AVInstallation.getCurrentInstallation()
        // push_id comes from the stored user info, and the value is null when no user info is
        // stored.
        installation.put("pushID", PreferencesStore.getUserInfo()?.push_id)
        AVInstallation.getCurrentInstallation().saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                AVInstallation.getCurrentInstallation().saveInBackground()
                if (e == null) {
                    Logger.i("PushController","registerPush success!")
                    Logger.d("PushController", "PushId:" + PreferencesStore.getUserInfo()?.push_id)
                    Logger.d("PushController","InstallationId:" + AVInstallation.getCurrentInstallation().installationId)
                    Logger.d("PushController","objectId:" + AVInstallation.getCurrentInstallation().objectId)
                } else {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun logoutPush() {
        AVInstallation.getCurrentInstallation().put("pushID", "logout")
        AVInstallation.getCurrentInstallation().saveInBackground(object : SaveCallback() {
            override fun done(e: AVException?) {
                AVInstallation.getCurrentInstallation().saveInBackground()
                if (e == null) {
                    Logger.i("PushController","logoutPush success!")
                    Logger.d("PushController", "objectId:" + AVInstallation.getCurrentInstallation().objectId)
                    // After a successful logout save, the installation's objectId is stored as the
                    // device id.
                    PreferencesStore.setDeviceId(AVInstallation.getCurrentInstallation().objectId)
                } else {
                    e.printStackTrace()
                }
            }
        })
    }
}
