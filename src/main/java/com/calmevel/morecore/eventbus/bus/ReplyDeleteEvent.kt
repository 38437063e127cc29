package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * @Description: 删除评论
 */
class ReplyDeleteEvent(var replyId: String) : IEvent
