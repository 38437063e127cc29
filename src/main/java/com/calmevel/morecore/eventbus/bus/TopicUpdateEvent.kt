package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.network.response.TopicDetailResponse

/**
 * 修改帖子后同步其它页面
 */
class TopicUpdateEvent(var response: TopicDetailResponse) : IEvent
