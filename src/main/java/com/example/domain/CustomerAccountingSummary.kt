/*
 * Holds one customer's precomputed accounting totals, counts and credit-limit state, and derives
 * two read-only values from them. These values are the total actually received and a Persian label
 * chosen by the sign of netBalance.
 */
package com.example.domain

import com.example.data.CustomerRecord

data class CustomerAccountingSummary(
    val customer: CustomerRecord,
    val salesInvoicesCount: Int,
    val openSalesInvoicesCount: Int,
    val totalSalesAmount: Long,
    val totalPurchaseAmount: Long,
    val totalInvoicePaidAmount: Long,
    val unlinkedReceiptsAmount: Long,
    val pendingChecksCount: Int,
    val pendingChecksAmount: Long,
    val bouncedChecksCount: Int,
    val bouncedChecksAmount: Long,
    val remainingInstallmentsDebt: Long,
    val motorsCount: Int,
    val activeMotorsCount: Int,
    val netBalance: Long, // Debt (+) or Credit (-)
    val isOverCreditLimit: Boolean,
    val creditUsagePercent: Float,
    val lastActivityShamsi: String,
    val lastActivityEpochMs: Long
) {
    /**
     * Adds invoice payments to receipts not tied to any invoice, e.g. 500 paid plus 200 unlinked
     * gives 700.
     */
    val totalReceivedEffective: Long get() = totalInvoicePaidAmount + unlinkedReceiptsAmount

    /**
     * Depends only on netBalance's sign; zero yields the settled label.
     */
    val balanceStatusLabel: String
        get() = when {
            netBalance > 0 -> "بدهکار"
            netBalance < 0 -> "بستانکار (پیش\u200cپرداخت)"
            else -> "تسویه کامل"
        }

}
