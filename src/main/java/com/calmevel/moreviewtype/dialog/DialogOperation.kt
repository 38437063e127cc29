/*
 * Chains AlertDialog settings through one shared builder and keeps the last dialog built. init
 * must be called first; until then the builder is null and every setter and show does nothing.
 * Each init replaces the builder, so settings from an earlier chain are dropped.
 */
package com.calmevel.moreviewtype.dialog

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import com.calmevel.moreviewtype.R

object DialogOperation {

    private var builder: AlertDialog.Builder? = null
    private var dialog: AlertDialog? = null

    fun init(context: Context): DialogOperation {
        builder = AlertDialog.Builder(context, R.style.Theme_Custom_Dialog)
        return this
    }

    fun setTitle(title: String): DialogOperation {
        builder?.setTitle(title)
        return this
    }

    fun setMessage(message: String): DialogOperation {
        builder?.setMessage(message)
        return this
    }

    fun setPositiveInfo(text: String, positive: () -> Unit): DialogOperation {
        builder?.setPositiveButton(text) { _: DialogInterface, _: Int -> positive() }
        return this
    }

    fun setNegativeInfo(text: String, negative: () -> Unit): DialogOperation {
        builder?.setNegativeButton(text) { _: DialogInterface, _: Int -> negative() }
        return this
    }

    fun show() {
        // Builds a new dialog on each call and overwrites the stored one, so dismiss only closes
        // the most recent dialog.
        dialog = builder?.create()
        dialog?.show()
    }

    fun dismiss(){
        dialog?.dismiss()
    }

}
