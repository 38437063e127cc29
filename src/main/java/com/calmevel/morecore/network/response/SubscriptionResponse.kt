/*
 * Carries a list of subscription strings, which starts as an empty list.
 */
package com.calmevel.morecore.network.response

import java.util.ArrayList

class SubscriptionResponse: BaseResponse() {
    var subscriptions: List<String> = ArrayList()
}
