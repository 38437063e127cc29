/*
 * Serializable title with total and new counts, all nullable.
 */
package com.calmevel.morecore.model

import java.io.Serializable

data class TodayStatistics(
    val title: String?,
    val num: Int?,
    val num_new: Int?
):Serializable
