package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.network.response.TopicDetailResponse

/**
 * 发布话题成功
 */
class PublishTopicSuccessEvent(var response: TopicDetailResponse) : IEvent
