/*
 * Holds a moderator list and its Meta, both starting as non-null empty defaults.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Meta
import com.calmevel.morecore.model.User

class BoardModeratorsResponse:BaseResponse(){
    var moderators:ArrayList<User> = ArrayList()
    var meta:Meta= Meta()
}
