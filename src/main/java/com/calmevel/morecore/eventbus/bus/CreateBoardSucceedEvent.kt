package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.Board

/**
 * 创建board成功
 */
class CreateBoardSucceedEvent(var board: Board) : IEvent
