/*
 * Describes one dated customer ledger row with its debit, credit and running balance, plus an
 * optional status tag and informational flag.
 */
package com.example.domain

data class CustomerLedgerEntry(
    val id: String,
    val dateEpochMs: Long,
    val shamsiDate: String,
    val kindLabel: String,
    val title: String,
    val referenceCode: String,
    val debitAmount: Long,
    val creditAmount: Long,
    val runningBalance: Long,
    val statusTag: String = "",
    val isInformationalOnly: Boolean = false
)
