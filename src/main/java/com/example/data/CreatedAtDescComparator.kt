/*
 * Sorts payment request records by createdAt seconds, newest first; a missing timestamp counts as
 * zero.
 */
package com.example.data

import kotlin.comparisons.compareValues

private class CreatedAtDescComparator : Comparator<PaymentRequestRecord> {
    override fun compare(a: PaymentRequestRecord, b: PaymentRequestRecord): Int =
        compareValues(b.createdAt?.seconds ?: 0L, a.createdAt?.seconds ?: 0L)
}
