package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.Topic

/**
 * 消息帖子已读事件优先
 */
class TopicReadEvent(var topic: Topic) : IEvent
