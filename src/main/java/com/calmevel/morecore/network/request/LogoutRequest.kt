/*
 * Builds a DELETE to baseApiUrl/logout, a fixed URL with no constructor arguments.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class LogoutRequest : BaseRequest(NetworkController.baseApiUrl + "/logout", KoalaRequestType.DELETE)
