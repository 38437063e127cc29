/*
 * Builds a GET for hub categories on hubAdminUrl, which is the host captured at initialization
 * plus the api path.
 */
package com.calmevel.morecore.network.request

import com.calmevel.morecore.network.NetworkController
import com.calmevel.morecore.network.koalahttp.KoalaRequestType

class CategoriesRequest: BaseRequest(
    "${NetworkController.hubAdminUrl}/hub/categories",
    KoalaRequestType.GET
)
