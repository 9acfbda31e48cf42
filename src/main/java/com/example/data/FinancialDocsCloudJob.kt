/*
 * Mirrors the user's cloud financial docs, newest updatedAt first, into the local store on every
 * snapshot, with pending server timestamps read as local estimates.
 */
package com.example.data

import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.flow.catch

internal suspend fun observeFinancialDocsCloud(
    repository: FinanceRepository,
    userId: String,
    localStore: LocalWorkshopStore,
) {
    // An error is logged and swallowed, which ends the collection, so this suspend call returns
    // instead of throwing.
    repository.docsCol(userId).orderBy("updatedAt", Query.Direction.DESCENDING)
        .snapshots()
        .catch { error -> Log.w("FinanceRepository", "Cloud docs observe paused/offline: ${error.message}") }
        .collect { snapshot ->
            localStore.mergeCloudFinancialDocs(
                snapshot.toObjects(FinancialDocRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
            )
        }
}
