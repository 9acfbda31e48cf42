/*
 * Per-party record of a Long amount, Float share percent and invoice count.
 */
package com.example.domain

data class PartyBalanceEntry(
    val partyName: String,
    val amount: Long,
    val sharePercent: Float,
    val invoiceCount: Int
)
