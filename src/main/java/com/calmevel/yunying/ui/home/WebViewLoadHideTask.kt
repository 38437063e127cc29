/*
 * Removes the activity's placeholder fragment with a close transition and hides the placeholder
 * view when run.
 */
package com.calmevel.yunying.ui.home

import android.support.v4.app.FragmentTransaction
import android.view.View

class WebViewLoadHideTask(private val activity: TopicDetailActivity) : Runnable {

    override fun run() {
        // Skipped while the activity is finishing; commitAllowingStateLoss lets the removal commit
        // after state is saved instead of throwing.
        if (!activity.isFinishing) {
            // Remove the placeholder once the web view has loaded
            activity.supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(activity.placeholderFragment)
                .commitAllowingStateLoss()
            activity.placeHolderView.setVisibility(View.GONE)
        }
    }
}
