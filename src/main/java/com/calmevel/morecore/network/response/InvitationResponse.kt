/*
 * Holds the enable_invitation_code flag, default false, and an optional myapp_url.
 */
package com.calmevel.morecore.network.response

class InvitationResponse :BaseResponse(){

    var enable_invitation_code:Boolean =false
    var myapp_url:String? = null
}
