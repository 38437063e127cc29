package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 通知usercontroller更新用户小红点
 */
class UpdateUserInfoEvent : IEvent
