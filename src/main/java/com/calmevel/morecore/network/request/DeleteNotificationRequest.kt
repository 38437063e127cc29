/*
 * Builds a DELETE request for a single notification at baseApiUrl/notifications/{id}; id is
 * appended verbatim.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class DeleteNotificationRequest(id: String) : BaseRequest(NetworkController.baseApiUrl + "/notifications/" + id, KoalaRequestType.DELETE)
