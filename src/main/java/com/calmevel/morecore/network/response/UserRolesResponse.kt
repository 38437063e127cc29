/*
 * Carries a user's permissions: four boolean flags that default to false, and one list of strings
 * for each topic or reply action, each starting empty.
 */
package com.calmevel.morecore.network.response

import java.util.ArrayList

class UserRolesResponse : BaseResponse(){
    var access_admin = false
    var ban_user = false
    var destroy_all_replies = false
    var destroy_all_topics = false
    /**
     * Each list is non-null and starts empty, so callers can iterate over it or check contains
     * without a null check.
     */
    var read_topic: List<String> = ArrayList()
    var move_topic: List<String> = ArrayList()
    var create_topic: List<String> = ArrayList()
    var update_topic: List<String> = ArrayList()
    var destroy_topic: List<String> = ArrayList()
    var read_reply: List<String> = ArrayList()
    var create_reply: List<String> = ArrayList()
    var update_reply: List<String> = ArrayList()
    var destroy_reply: List<String> = ArrayList()
    var update_own_topic: List<String> = ArrayList()
    var destroy_own_topic: List<String> = ArrayList()
    var update_own_reply: List<String> = ArrayList()
    var destroy_own_reply: List<String> = ArrayList()
    var close_topic: List<String> = ArrayList()
    var open_topic: List<String> = ArrayList()
}
