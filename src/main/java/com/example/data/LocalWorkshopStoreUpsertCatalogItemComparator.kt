/*
 * Orders catalog items newest first by updatedAt, then createdAt, then 0. For example, a at 2000
 * ms comes before b at 1000 ms.
 */
package com.example.data

import java.util.Comparator

class LocalWorkshopStoreUpsertCatalogItemComparator<T> : Comparator<T> {
	override fun compare(a: T, b: T): Int {
      return compareValues(((b as CatalogItemRecord).`updatedAt`?.toDate()?.time
            ?: b.`createdAt`?.toDate()?.time ?: 0L), ((a as CatalogItemRecord).`updatedAt`?.toDate()?.time
            ?: a.`createdAt`?.toDate()?.time ?: 0L))
    }
}
