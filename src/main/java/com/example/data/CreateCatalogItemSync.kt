/*
 * Uploads a new catalog item to Firestore, marking it synced locally only after the write
 * succeeds.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun createCatalogItemSync(
    reference: DocumentReference,
    record: CatalogItemRecord,
    uid: String,
    store: LocalWorkshopStore
) {
    // Write failures are swallowed here, so nothing is marked synced.
    runCatching {
        reference.set(record.toCreateMap(uid)).await()
    }.onSuccess {
        store.markSynced(StoreCollection.CATALOG_ITEMS, reference.id, record.updatedAt)
    }
}
