package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.UrlCard

/**
 * @Description: 回填识别链接抽取的内容
 */
class UrlParserEvent(var card: UrlCard) : IEvent
