package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * @Description: 修改收藏类型
 */
class TopicFavoriteEvent(var isFavorite: Boolean) : IEvent
