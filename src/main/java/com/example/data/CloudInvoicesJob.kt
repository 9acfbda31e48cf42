/*
 * Listens to the user's invoices collection, newest updatedAt first, and feeds every snapshot to
 * CloudInvoicesCollector. The local store is updated until the calling coroutine is cancelled or a
 * snapshot error ends the flow.
 */
package com.example.data

import android.util.Log
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch

class CloudInvoicesJob(
    private val repository: FinanceRepository,
    private val userId: String,
    private val localStore: LocalWorkshopStore
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val query = repository.invoicesCol(userId).orderBy("updatedAt", Query.Direction.DESCENDING)
        // Snapshot errors (e.g. offline) are only logged; the cloud flow then completes.
        query.snapshots()
            .catch { e ->
                Log.w("FinanceRepository", "Cloud invoices observe paused/offline: ${e.message}")
            }
            .collect(CloudInvoicesCollector(localStore))
    }
}
