/*
 * Mirrors a user's cloud installment plans into the local store, newest update first, by merging
 * each query snapshot as it arrives.
 */
package com.example.data

import com.google.firebase.firestore.Query
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch

suspend fun CoroutineScope.collectCloudInstallmentPlans(
    repository: FinanceRepository,
    userId: String,
    localStore: LocalWorkshopStore
) {
    val query = repository.plansCol(userId).orderBy("updatedAt", Query.Direction.DESCENDING)
    // Errors are only logged; the flow then ends and this returns normally.
    query.snapshots()
        .catch { e -> logCloudPlansError(e) }
        .collect(InstallmentPlansSnapshotCollector(localStore))
}
