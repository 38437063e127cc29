/*
 * Builds a POST to the login endpoint under the base API URL, with the device id, device name,
 * device system and app version from SystemUtils added as parameters.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType
import com.calmevel.morecore.utils.SystemUtils

class MobileLoginRequest : BaseRequest() {
    init {
        url = NetworkController.baseApiUrl + "/login"
        method = KoalaRequestType.POST
        addParams("device_id", SystemUtils.deviceId)
        addParams("device_name", SystemUtils.deviceName)
        addParams("device_system", SystemUtils.deviceSystem)
        addParams("app_version", SystemUtils.appVersion)
    }
}
