package com.example.data

// Newest first; records without a creation time sort last.
private class ActivationCodeDescendingComparator : Comparator<ActivationCodeRecord> {
    override fun compare(a: ActivationCodeRecord, b: ActivationCodeRecord): Int {
        // A missing creation time counts as 0 seconds, so two such records compare equal.
        return compareValues(b.createdAt?.seconds ?: 0L, a.createdAt?.seconds ?: 0L)
    }
}
