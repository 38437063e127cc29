/*
 * Holds a created board's fields and converts them into a Board.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Board

class CreateBoardResponse : BaseResponse() {
    var id: String? = null
    var name: String? = null
    var image: AvatarResponse? = null
    var topics_count: Int = 0
    @Transient
    var create: Boolean = false
    @Transient
    var read: Boolean = false
    @Transient
    var update: Boolean = false
    @Transient
    var delete: Boolean = false

    var today_topics_count: Int = 0

    /**
     * Copies only id, name, today_topics_count and image into the new Board.
     */
    fun cloneBoard(): Board {
        val b = Board()
        b.id = id
        b.name = name
        b.today_topics_count = today_topics_count
        b.image = image
        return b
    }
}
