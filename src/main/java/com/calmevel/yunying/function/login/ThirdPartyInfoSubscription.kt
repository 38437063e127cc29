/*
 * Handles each ThirdPartyLoginEvent for the start screen. Unless that activity is finishing, it
 * shows the loading dialog and then calls ThirdLoginOperation.thirdLogin after a 500 ms delay. On
 * failure only the dialog is dismissed. On success the dialog is dismissed and the activity is
 * finished.
 */
package com.calmevel.yunying.function.login

import android.os.Handler

import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.ThirdPartyLoginEvent
import com.calmevel.morefun.account.OperationListener
import com.calmevel.morefun.account.ThirdLoginOperation

class ThirdPartyInfoSubscription(private val activity: StartUseActivity) : Subscription<ThirdPartyLoginEvent>() {

    override fun handleMessage(event: ThirdPartyLoginEvent) {
        // Events that arrive while the activity is finishing are dropped without showing any
        // dialog.
        if (!activity.isFinishing) {
            activity.loadingDialog.showDialog()
            // A Handler made without arguments posts to the Looper of the thread that delivers the
            // event.
            Handler().postDelayed({
                ThirdLoginOperation.thirdLogin(event, activity, object : OperationListener {
                    override fun failed() {
                        activity.loadingDialog.dismissDialog()
                    }

                    override fun succeed() {
                        activity.loadingDialog.dismissDialog()
                        activity.finish()
                    }
                })
            }, 500)
        }
    }
}
