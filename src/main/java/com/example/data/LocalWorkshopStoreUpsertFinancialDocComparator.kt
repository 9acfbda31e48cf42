/*
 * Gives financial documents descending timestamp order. Passing b before a reverses compareValues,
 * and records lacking both timestamps fall to 0.
 */
package com.example.data

import java.util.Comparator

class LocalWorkshopStoreUpsertFinancialDocComparator<T> : Comparator<T> {
	override fun compare(a: T, b: T): Int {
      return compareValues(((b as FinancialDocRecord).`updatedAt`?.toDate()?.time
            ?: b.`createdAt`?.toDate()?.time ?: 0L), ((a as FinancialDocRecord).`updatedAt`?.toDate()?.time
            ?: a.`createdAt`?.toDate()?.time ?: 0L))
    }
}
