/*
 * Maps the localized report reason labels to the fixed codes porno, ad, fraud and other, built
 * once from MoreFun.context strings. getReportByName returns null for any label not in the map.
 */
package com.calmevel.morefun.info

import com.calmevel.morefun.MoreFun
import com.calmevel.morefun.R

import java.io.Serializable

object ReportInfo : Serializable {

    var reportMap: MutableMap<String, String> = HashMap()

    init {
        reportMap[MoreFun.context.getString(R.string.morefun_porno)] = "porno"
        reportMap[MoreFun.context.getString(R.string.morefun_ad)] = "ad"
        reportMap[MoreFun.context.getString(R.string.morefun_fraud)] = "fraud"
        reportMap[MoreFun.context.getString(R.string.morefun_other)] = "other"
    }

    fun getReportByName(name: String): String? = reportMap[name]
}
