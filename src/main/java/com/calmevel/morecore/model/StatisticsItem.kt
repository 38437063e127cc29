/*
 * Immutable row pairing a titled count with its time label.
 */
package com.calmevel.morecore.model

data class StatisticsItem(
    val title: String,
    val num: Int,
    val time: String
)
