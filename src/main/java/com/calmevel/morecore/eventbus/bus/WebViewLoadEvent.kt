package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * @Description: WebView 加载完成
 */
class WebViewLoadEvent : IEvent
