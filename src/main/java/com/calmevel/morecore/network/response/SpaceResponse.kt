/*
 * Holds space data received from the network and turns it into a Space model through cloneSpace,
 * which copies each of its fields across one to one.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Space
import com.calmevel.morecore.model.User

class SpaceResponse : BaseResponse() {
    var id: String? = null
    var name: String? = null
    var icon: AvatarResponse? = null
    var description: String? = null
    var users_count: Int = 0
    var identifier: String? = null
    var created_ts: String? = null
    var webmaster: User? = null
    var question: Space.SpaceQuestion? = null
    var join_mode: String? = null


    fun cloneSpace(): Space {
        val space = Space()
        space.id = id
        space.name = name
        space.icon = icon
        space.description = description
        space.identifier = identifier
        space.created_ts = created_ts
        space.webmaster = webmaster
        space.question = question
        space.join_mode = join_mode
        space.users_count = users_count
        // This class has no unRead field, so every Space built here starts with an unread count of
        // zero.
        space.unRead = 0
        return space
    }
}
