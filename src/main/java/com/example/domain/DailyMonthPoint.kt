/*
 * One day of a month paired with that day's sales total.
 */
package com.example.domain

data class DailyMonthPoint(
    val day: Int,
    val salesTotal: Long,
)
