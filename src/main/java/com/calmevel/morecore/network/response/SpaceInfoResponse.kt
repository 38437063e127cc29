/*
 * Describes a space by id, creation time, name, description, identifier, join mode and icon, each
 * nullable and starting as null.
 */
package com.calmevel.morecore.network.response

class SpaceInfoResponse : BaseResponse() {
    var id: String? = null
    var created_ts: String? = null
    var name: String? = null
    var description: String? = null
    var identifier: String? = null
    var join_mode: String? = null
    var icon: AvatarResponse? = null
}
