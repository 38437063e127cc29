/*
 * Reads the server addresses from the app manifest meta-data once, when the object is first used,
 * and exposes the URL roots that the request classes build their endpoints on. apiHost holds the
 * web server root. baseApiUrl, hubPassportUrl and hubAdminUrl append "/api/v1" each time they are
 * read, while privacyUrl and previewHost are fixed in the init block. If the package lookup fails,
 * the stack trace is printed and the roots stay empty, so endpoints become bare paths such as
 * "/api/v1/boards".
 */
package com.calmevel.morecore.network

import android.content.pm.PackageManager

import com.calmevel.morecore.MoreCore
import com.calmevel.morecore.global.GlobalController

object NetworkController {
    private val context = MoreCore.context
    private val version = "v1"

    // server root read from the manifest; baseApiUrl adds the api path to it
    private var apiHost = ""

    /**
     * Recomputed on every read, so a host "X" gives "X/api/v1".
     */
    val baseApiUrl: String
        get() = "$apiHost/api/${version}"
    var imUrl = ""
        private set
    var helpUrl = ""
        private set
    var privacyUrl = ""
        private set

    var previewHost = ""
        private set

    /**
     * Runs before the property initializers below it, so hubPassportUrl and hubAdminUrl capture
     * the host read from the manifest rather than the empty default.
     */
    init {
        try {
            val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            apiHost = metaData.getString("web_server_url")
            imUrl = metaData.getString("faye_server_url")
            privacyUrl = "$apiHost/privacy"
            previewHost = apiHost + "/"
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
    }

    var hubPassportUrl = apiHost
        private set
        get() = "$field/api/${version}"

    var hubAdminUrl = apiHost
        private set
        get() = "$field/api/${version}"

    /**
     * An identifier "abc" gives "<apiHost>/api/v1/abc".
     */
    fun getHubPreviewHost(identifier: String): String {
        return apiHost + "/api/" + version + "/" + identifier
    }

    fun getShareSpaceUrl(): String {
        val identifier = GlobalController.currentSpace?.identifier
        return apiHost
    }

    fun getSharePostUrl(): String {
        val identifier = GlobalController.currentSpace?.identifier
        return apiHost + "/post/"
    }

    fun getClipboardShareUrl(): String {
        return apiHost + "/spaces"
    }
}
