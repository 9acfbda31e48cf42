package com.example.data

// Newest first by creation time, falling back to the update time.
private class DirectMessageDescendingComparator : Comparator<DirectMessageRecord> {
    override fun compare(a: DirectMessageRecord, b: DirectMessageRecord): Int {
        // Only when both times are missing does the record count as 0 seconds, which sorts it last
        // among records with real times.
        val bTime = (b.createdAt ?: b.updatedAt)?.seconds ?: 0L
        val aTime = (a.createdAt ?: a.updatedAt)?.seconds ?: 0L
        return compareValues(bTime, aTime)
    }
}
