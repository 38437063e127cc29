/*
 * Serializable statistics record for a date, with counts nested in StatisticsData; formatDate
 * reduces the date string to its day of month.
 */
package com.calmevel.morecore.model

import com.calmevel.morecore.utils.StringUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class Statistics: Serializable {
    var data: StatisticsData? = null
    var date: String = ""
    class StatisticsData : Serializable {
        var topics_count = 0
            private set
        var replies_count = 0
            private set
        var users_count = 0
            private set
        var dau_count = 0
            private set
        val space_id: String = ""
    }

    fun formatDate(): String{
        if (!StringUtils.isEmpty(this.date)){
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // parse throws ParseException if the text does not match yyyy-MM-dd.
            val parsedDate: Date = sdf.parse(this.date)

            val calendar = Calendar.getInstance()
            calendar.time = parsedDate
            // Day of month as a plain number, so a day part of 07 gives "7".
            return calendar.get(Calendar.DAY_OF_MONTH).toString()
        }
        return ""
    }
}
