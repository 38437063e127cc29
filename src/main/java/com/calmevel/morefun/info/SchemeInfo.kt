/*
 * Maps shopping app scheme codes to display names and scheme or share codes to app names, and
 * checks for those apps in the installed package list. Package checks compare a packNameMap value
 * with each installed package name, ignoring case.
 */
package com.calmevel.morefun.info

import android.content.Context

import com.calmevel.morefun.MoreFun
import com.calmevel.morefun.R

object SchemeInfo {

    var schemeMap = mutableMapOf<String,String>()
    var packNameMap = mutableMapOf<String,String>()
    var context: Context

    init {
        context = MoreFun.context
        schemeMap["openapp.jdmobile"] = context.getString(R.string.morefun_jd)
        schemeMap["taobao"] = context.getString(R.string.morefun_taobao)
        schemeMap["tmall"] = context.getString(R.string.morefun_tmail)

        packNameMap["openapp.jdmobile"] = context.getString(R.string.morefun_jd_app_name)
        packNameMap["taobao"] = context.getString(R.string.morefun_taobao_app_name)
        packNameMap["tmall"] = context.getString(R.string.morefun_tmail_app_name)
        packNameMap["wx"] = context.getString(R.string.morefun_wx_app_name)
        packNameMap["wb"] = context.getString(R.string.morefun_wb_app_name)
    }

    fun getNameByScheme(code: String): String {
        // Unknown codes give an empty string instead of null.
        return if(schemeMap.containsKey(code)) schemeMap[code] as String else ""
    }

    fun isExitInPhone(code: String): Boolean{
        // Only the three shop codes in schemeMap can return true here. The wx and wb codes exist
        // only in packNameMap, so they must go through shareExist.
        return if(schemeMap.containsKey(code)){
            val packName = packNameMap[code]
            val packageManager = context.packageManager
            @Suppress("DEPRECATION")
            val pkgList = packageManager.getInstalledPackages(0)
            return pkgList.any { it.packageName.equals(packName, true) }
        }else{
            false
        }
    }
    fun shareExist(code: String): Boolean{
        // For a code missing from packNameMap, packName is null and equals(null, true) is false
        // for every package, so the result is false.
        val packName = packNameMap[code]
        val packageManager = context.packageManager
        @Suppress("DEPRECATION")
        val pkgList = packageManager.getInstalledPackages(0)
        return pkgList.any { it.packageName.equals(packName, true) }
    }
}
