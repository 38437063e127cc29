/*
 * Holds a user's profile fields, permissions and access token, and turns them into a
 * SessionResponse through getSession. Required fields such as id, username and avatar have
 * non-null defaults, and optional ones start as null. The permissions and oss_dir_name fields are
 * not carried into the session.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Space
import com.calmevel.morecore.model.Token

class EnterSpaceResponse : BaseResponse(){

    var id:String = ""
    var badges = 0
    var ban_end_ts:Long = 0L
    var last_space:Space? = null
    var bio:String? = null
    var country_code:String? = null
    var level:Int = 0
    var permissions:UserRolesResponse? = null
    var oss_dir_name:String? = null
    var phone_number:String? = null
    var username:String = ""
    var level_string:String = ""
    var login_methods:ArrayList<String> = ArrayList()
    var push_id:String? = null
    var avatar:AvatarResponse = AvatarResponse()
    var access_token:Token = Token()
    var replies_count = 0
    var topics_count = 0

    /**
     * Builds a new SessionResponse by assigning each field one at a time. login_methods, avatar,
     * access_token and last_space are assigned by reference, so a later change to any of those
     * objects shows through both this response and the session.
     */
    fun getSession():SessionResponse{
        val session = SessionResponse()
        session.apply {
            this.id = this@EnterSpaceResponse.id
            this.username = this@EnterSpaceResponse.username
            this.level = this@EnterSpaceResponse.level
            this.level_string = this@EnterSpaceResponse.level_string
            this.topics_count = this@EnterSpaceResponse.topics_count
            this.replies_count = this@EnterSpaceResponse.replies_count
            this.bio = this@EnterSpaceResponse.bio
            this.ban_end_ts = this@EnterSpaceResponse.ban_end_ts
            this.country_code = this@EnterSpaceResponse.country_code
            this.phone_number = this@EnterSpaceResponse.phone_number
            this.login_methods = this@EnterSpaceResponse.login_methods
            this.push_id = this@EnterSpaceResponse.push_id
            this.avatar = this@EnterSpaceResponse.avatar
            this.access_token = this@EnterSpaceResponse.access_token
            this.last_space = this@EnterSpaceResponse.last_space
                this.badges= this@EnterSpaceResponse.badges
        }
        return session
    }
}
