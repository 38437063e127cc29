/*
 * Holds one board's details as deserialized fields; cloneBoard turns them into a Board model by
 * assigning each field in turn.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Board
import com.calmevel.morecore.model.User
import java.io.Serializable

class BoardInfoResponse : BaseResponse(), Serializable {


    var today_topics_count: Int = 0
    var topics_count: Int = 0
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var image: AvatarResponse? = null
    /**
     * Kept private behind explicit accessors; cloneBoard reads the field itself.
     */
    private var moderators: List<User>? = null
    var replies_count: Int = 0

    fun getModerators(): List<User>? {
        return moderators
    }

    fun setModerators(moderators: List<User>?) {
        this.moderators = moderators
    }

    /**
     * Copies all eight fields one to one, so any field added to this class must also be added here
     * to reach the Board.
     */
    fun cloneBoard(): Board {
        val board = Board()
        board.id = this.id
        board.name = this.name
        board.description = this.description
        board.today_topics_count = this.today_topics_count
        board.topics_count = this.topics_count
        board.image = this.image
        board.moderators = this.moderators
        board.replies_count = this.replies_count
        return board
    }

}
