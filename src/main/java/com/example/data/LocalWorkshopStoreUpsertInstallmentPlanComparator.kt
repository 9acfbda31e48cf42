/*
 * Sorts installment plans newest first by updatedAt, so never-updated plans rank by their
 * startEpochMs instead.
 */
package com.example.data

import java.util.Comparator

class LocalWorkshopStoreUpsertInstallmentPlanComparator<T> : Comparator<T> {
	override fun compare(a: T, b: T): Int {
      return compareValues((b as InstallmentPlanRecord).`updatedAt`?.toDate()?.time ?: b.startEpochMs, (a as InstallmentPlanRecord).`updatedAt`?.toDate()?.time
            ?: a.startEpochMs)
    }
}
