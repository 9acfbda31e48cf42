/*
 * Holds one month's sales and purchase totals together with their derived net profit.
 */
package com.example.domain

data class AnnualMonthlyPoint(
    val monthIndex: Int,
    val monthShortFa: String,
    val salesTotal: Long,
    val purchaseTotal: Long
) {
    /**
     * Computed on each read; negative when purchases exceed sales, e.g. 500 − 800 = −300.
     */
    val netProfit: Long get() = salesTotal - purchaseTotal
}
