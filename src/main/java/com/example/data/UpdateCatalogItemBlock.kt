package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

/**
 * Writes a catalog item to Firestore and marks it synced locally on success.
 */

class UpdateCatalogItemBlock(
    private val ref: DocumentReference,
    private val local: CatalogItemRecord,
    private val uid: String,
    private val localStore: LocalWorkshopStore,
    private val item: CatalogItemRecord,
) {
    suspend operator fun invoke() {
        // runCatching keeps a failed cloud write from throwing, so the local row simply stays
        // unsynced.
        var result = runCatching { ref.update(local.toUpdateMap()).await() }

        // Fall back to a full set() when update() fails.
        if (result.isFailure) {
            // A failed set() leaves the result failed, so the row stays unsynced.
            result = runCatching { ref.set(local.toCreateMap(uid)).await() }
        }
        // The row is marked using item.id, even though the written data comes from local.
        if (result.isSuccess) localStore.markSynced(StoreCollection.CATALOG_ITEMS, item.id, local.updatedAt)
    }
}
