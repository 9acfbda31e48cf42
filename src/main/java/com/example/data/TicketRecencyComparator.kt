/*
 * Orders support tickets newest first by update time, else creation time; undated tickets sort
 * last.
 */
package com.example.data

class TicketRecencyComparator : Comparator<SupportTicketRecord> {
    override fun compare(a: SupportTicketRecord, b: SupportTicketRecord): Int {
        val aTime = (a.updatedAt ?: a.createdAt)?.seconds ?: 0L
        val bTime = (b.updatedAt ?: b.createdAt)?.seconds ?: 0L
        return compareValues(bTime, aTime)
    }
}
