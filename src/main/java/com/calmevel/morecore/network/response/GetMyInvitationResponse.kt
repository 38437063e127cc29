/*
 * Carries a list of Invitation entries plus the Meta that accompanies them.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Invitation
import com.calmevel.morecore.model.Meta

class GetMyInvitationResponse : BaseResponse(){
    var invitation_codes:ArrayList<Invitation> = ArrayList()
    var meta : Meta = Meta()
}
