/*
 * Holds one nullable url; it is Serializable so BoardInfoResponse can embed it.
 */
package com.calmevel.morecore.network.response

import java.io.Serializable

class AvatarResponse : BaseResponse(), Serializable {
    var url: String? = null
}
