package com.example.data

// Most recently updated first, falling back to the creation time.
internal class SupportTicketDescendingComparator : Comparator<SupportTicketRecord> {
    override fun compare(a: SupportTicketRecord, b: SupportTicketRecord): Int {
        // The update time wins when present, so an old ticket that was just updated moves ahead of
        // newer untouched ones.
        val bTime = (b.updatedAt ?: b.createdAt)?.seconds ?: 0L
        val aTime = (a.updatedAt ?: a.createdAt)?.seconds ?: 0L
        return compareValues(bTime, aTime)
    }
}
