/*
 * Ranks invoices newest first by updatedAt or, when it is unset, by issueEpochMs; b is compared
 * first.
 */
package com.example.data

import java.util.Comparator

class LocalWorkshopStoreUpsertInvoiceComparator<T> : Comparator<T> {
	override fun compare(a: T, b: T): Int {
      return compareValues((b as InvoiceRecord).`updatedAt`?.toDate()?.time ?: b.issueEpochMs, (a as InvoiceRecord).`updatedAt`?.toDate()?.time
            ?: a.issueEpochMs)
    }
}
