package com.calmevel.morecore.utils

import java.security.MessageDigest

object SecurityMD5 {

    /**
     * The MD5 digest of the UTF-8 bytes as 32 lowercase hex digits.
     */
    @JvmStatic
    fun ToMD5(src: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(src.toByteArray(Charsets.UTF_8))
        val hex = StringBuilder()
        for (b in digest) {
            hex.append(String.format("%02x", b.toInt() and 0xff))
        }
        return hex.toString()
    }
}
