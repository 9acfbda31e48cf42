/*
 * Holds finance summary figures in an immutable data class; every field defaults to zero, so a
 * no-argument instance reports all zeros.
 */
package com.example.ui.viewmodel

data class FinanceDashboardStats(
    val totalSales: Long = 0,
    val totalPurchases: Long = 0,
    val netBalance: Long = 0,
    val unpaidInvoicesCount: Int = 0,
    val pendingChecksCount: Int = 0,
    val pendingChecksAmount: Long = 0,
    val activeInstallmentsCount: Int = 0,
    val remainingInstallmentsDebt: Long = 0,
    val dueSoonCount: Int = 0
)
