/*
 * Lists User results with a Meta; as Serializable, serializing it also requires User and Meta to
 * be serializable.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Meta
import com.calmevel.morecore.model.User
import java.io.Serializable

class SearchUserResponse : BaseResponse(), Serializable {
    var users = ArrayList<User>()
    var meta = Meta()
}
