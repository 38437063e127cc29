/*
 * Stores the tapped item's reason, mapped by ReportInfo from items[which], into slot 0 of the
 * caller's selectedReason array.
 */
package com.calmevel.yunying.ui.home

import android.content.DialogInterface

import com.calmevel.morefun.info.ReportInfo

class ReportTypeSelectListener(private val selectedReason: Array<String?>, private val items: Array<String>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        selectedReason[0] = ReportInfo.getReportByName(items[which])
    }
}
