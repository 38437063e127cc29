/*
 * Holds the session's user profile, counters, linked login methods, avatar and access token. The
 * three isBind properties scan login_methods on each read, and cloneUser builds a User from a
 * subset of the fields.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Space
import com.calmevel.morecore.model.Token
import com.calmevel.morecore.model.User
import java.io.Serializable

class SessionResponse : BaseResponse(), Serializable {
    var id = ""
    var username = ""
    var bio: String? = null
    var level = 0
    var level_string = ""
    var badges = 0
    var phone_number: String? = null
    var topics_count = 0
    var score = 0
    var replies_count = 0
    var ban_end_ts: Long = 0
    var login_methods = ArrayList<String>()
    var push_id: String? = null
    var last_space: Space? = null
    var country_code: String? = null

    /**
     * Each isBind flag is true only when login_methods holds that exact lowercase string; for
     * example, ["mobile"] makes isBindMobile true and the other two false.
     */
    val isBindMobile: Boolean
        get() = login_methods.contains("mobile")

    val isBindWechat: Boolean
        get() = login_methods.contains("wechat")

    val isBindWeibo: Boolean
        get() = login_methods.contains("weibo")
    var avatar = AvatarResponse()
    var access_token = Token()

    /**
     * Copies only id, avatar, username, bio and badges. Level, score, counts, phone number and
     * token are not carried into the User.
     */
    fun cloneUser(): User {
        val user = User()
        user.id = id
        user.avatar = avatar
        user.username = username
        user.bio = bio
        user.badges = badges
        return user
    }

}
