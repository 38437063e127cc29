/*
 * Event that carries one Board to whoever receives it.
 */
package com.calmevel.morecore.eventbus.bus

import com.calmevel.morecore.eventbus.IEvent
import com.calmevel.morecore.model.Board

class DeleteBoardEvent(var board: Board) : IEvent
