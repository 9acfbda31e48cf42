/*
 * Pairs an invoice with an applied amount and its resulting remaining amount.
 */
package com.example.domain

import com.example.data.InvoiceRecord

data class FifoAllocationPreview(
    val invoice: InvoiceRecord,
    val appliedAmount: Long,
    val newRemainingAmount: Long
)
