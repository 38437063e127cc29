package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.ConversationMessage

/**
 * @Description: 请求发送消息失败 待发
 */
class ReSendMessageEvent(var message: ConversationMessage) : IEvent
