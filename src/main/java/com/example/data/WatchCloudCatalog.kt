/*
 * Streams the user's cloud catalog, newest updatedAt first, merging each snapshot into the local
 * store.
 */
package com.example.data

import com.google.firebase.firestore.Query
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.flow.catch

internal suspend fun watchCloudCatalog(
    repository: FinanceRepository,
    userId: String,
    localStore: LocalWorkshopStore
) {
    repository.catalogCol(userId)
        .orderBy("updatedAt", Query.Direction.DESCENDING)
        .snapshots()
        .catch { logCloudCatalogError(it) }
        .collect(CloudCatalogCollector(localStore))
}
