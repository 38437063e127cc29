package com.calmevel.morecore.utils

import android.util.Log

/**
 * Thin wrapper over android.util.Log; a null message is logged as "null".
 */
object Logger {

    fun d(tag: String, msg: String?) {
        Log.d(tag, msg.toString())
    }

    fun i(tag: String, msg: String?) {
        Log.i(tag, msg.toString())
    }
}
