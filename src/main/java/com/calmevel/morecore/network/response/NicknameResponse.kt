/*
 * Holds an optional code string and a validate flag that defaults to false.
 */
package com.calmevel.morecore.network.response

class NicknameResponse :BaseResponse() {

    var code:String? = null
    var validate:Boolean = false
}
