package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.Replies

/**
 * @Description: 新发表评论
 */
class ReplyPublishEvent(var reply: Replies) : IEvent
