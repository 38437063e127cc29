/*
 * Posts a WebViewLoadHideTask to the main thread for each WebViewLoadEvent received, so the
 * placeholder is hidden on the UI thread.
 */
package com.calmevel.yunying.ui.home

import android.os.Handler
import android.os.Looper
import com.calmevel.morecore.eventbus.Subscription
import com.calmevel.morecore.eventbus.bus.WebViewLoadEvent

class WebViewLoadEventSubscription(private val activity: TopicDetailActivity) :
    Subscription<WebViewLoadEvent>() {

    override fun handleMessage(event: WebViewLoadEvent) {
        // A zero delay still queues the task, so it runs after the current main-loop message
        // rather than inline.
        Handler(Looper.getMainLooper()).postDelayed(WebViewLoadHideTask(activity), 0L)
    }
}
