/*
 * Holds a board list with its Meta, each initialised to an empty non-null value.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Board
import com.calmevel.morecore.model.Meta

class BoardsResponse : BaseResponse() {
    var meta: Meta = Meta()
    var boards: ArrayList<Board> = ArrayList()
}
