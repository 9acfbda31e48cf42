/*
 * Immutable finance snapshot for one Shamsi year and month, pairing a daily series with
 * count-and-total figures for six flow kinds.
 */
package com.example.domain

/**
 * Totals are Long while counts are Int.
 */
data class MonthlyFinanceSummary(
    val shamsiYear: Int,
    val shamsiMonth: Int,
    val monthLabelFa: String,
    val dailySeries: List<DailyMonthPoint>,
    val salesCount: Int,
    val salesTotal: Long,
    val purchaseCount: Int,
    val purchaseTotal: Long,
    val cashInCount: Int,
    val cashInTotal: Long,
    val checkInCount: Int,
    val checkInTotal: Long,
    val cashOutCount: Int,
    val cashOutTotal: Long,
    val checkOutCount: Int,
    val checkOutTotal: Long
)
