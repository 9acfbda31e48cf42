package com.example.data

// Most recently seen first, falling back to the update time.
private class UserDirectoryDescendingComparator : Comparator<UserDirectoryEntry> {
    override fun compare(a: UserDirectoryEntry, b: UserDirectoryEntry): Int {
        // Entries with neither time count as 0 seconds and gather at the end in the order they
        // had.
        val bTime = (b.lastSeenAt ?: b.updatedAt)?.seconds ?: 0L
        val aTime = (a.lastSeenAt ?: a.updatedAt)?.seconds ?: 0L
        return compareValues(bTime, aTime)
    }
}
