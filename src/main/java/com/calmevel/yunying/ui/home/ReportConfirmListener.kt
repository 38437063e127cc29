/*
 * Handles the confirm button of a report dialog by reading the reason held in selectedReason[0],
 * then either opening OtherReportActivity with the report type and id as extras or submitting the
 * report at once through TopicOperation.reports.
 */
package com.calmevel.yunying.ui.home

import android.content.Context
import android.content.DialogInterface
import android.content.Intent

import com.calmevel.morecore.utils.Constants
import com.calmevel.morefun.info.ReportInfo
import com.calmevel.morefun.space.TopicOperation

class ReportConfirmListener(private val selectedReason: Array<String?>, private val items: Array<String>, private val context: Context, private val type: Int, private val id: String) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only the reason that ReportInfo maps from items[3] leads to the separate screen; any
        // other value goes to the else branch, where !! requires that a reason was chosen before
        // confirming.
        if (selectedReason[0] == ReportInfo.getReportByName(items[3])) {
            val intent = Intent()
            intent.setClass(context, OtherReportActivity::class.java)
            intent.putExtra(Constants.INTENT_REPORT_TYPE, type)
            intent.putExtra(Constants.INTENT_REPORT_ID, id)
            context.startActivity(intent)
        } else {
            TopicOperation.reports(type, id, selectedReason[0]!!)
        }
    }
}
