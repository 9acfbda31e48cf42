/*
 * Deletes a catalog item document, then marks its local entry synced.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

suspend fun deleteCatalogItemSynced(
    ref: DocumentReference,
    localStore: LocalWorkshopStore,
    itemId: String
) {
    // Errors are caught, and a failure skips markSynced.
    val result = runCatching { ref.delete().await() }
    if (result.isSuccess) localStore.markSynced(StoreCollection.CATALOG_ITEMS, itemId)
}
