/*
 * Mutable holder for account fields such as avatar, phone, codes and password.
 */
package com.calmevel.morecore.model

class Account {
    var iconUrl: String? = null

    var avatarByte: ByteArray? = null

    var userName: String? = null

    var phoneNum: String? = null

    var authCode: String? = null

    var invitationCode: String? = null

    var password: String? = null
}
