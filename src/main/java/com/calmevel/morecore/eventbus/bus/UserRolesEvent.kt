package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent

/**
 * 权限改变时，通知消息控制器更新
 */
class UserRolesEvent : IEvent
