package com.example.data

// Newest first; requests without a creation time sort last.
internal class PaymentRequestDescendingComparator : Comparator<PaymentRequestRecord> {
    /**
     * Only whole seconds are compared, so requests created within the same second compare equal.
     */
    override fun compare(a: PaymentRequestRecord, b: PaymentRequestRecord): Int =
        compareValues(b.createdAt?.seconds ?: 0L, a.createdAt?.seconds ?: 0L)
}
