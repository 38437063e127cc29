/*
 * Carries a list of Statistics entries, which is empty by default rather than null.
 */
package com.calmevel.morecore.network.response

import com.calmevel.morecore.model.Statistics
import java.util.ArrayList

class SpaceStatisticsResponse: BaseResponse() {
    var statistics: ArrayList<Statistics> = ArrayList()
}
