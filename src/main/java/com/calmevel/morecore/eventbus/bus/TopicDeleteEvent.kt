package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.Topic

/**
 * @Description: 删除 Topic
 */
class TopicDeleteEvent(var topic: Topic) : IEvent
