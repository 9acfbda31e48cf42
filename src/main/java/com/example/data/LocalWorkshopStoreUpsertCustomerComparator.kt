/*
 * Sorts customers newest first by updatedAt, falling back to createdAt; records with neither count
 * as 0 and sort last.
 */
package com.example.data

import java.util.Comparator

class LocalWorkshopStoreUpsertCustomerComparator<T> : Comparator<T> {
	override fun compare(a: T, b: T): Int {
      return compareValues(((b as CustomerRecord).`updatedAt`?.toDate()?.time
            ?: b.`createdAt`?.toDate()?.time ?: 0L), ((a as CustomerRecord).`updatedAt`?.toDate()?.time
            ?: a.`createdAt`?.toDate()?.time ?: 0L))
    }
}
