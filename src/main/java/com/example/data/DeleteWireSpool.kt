/*
 * Deletes a wire spool's cloud document, then marks that spool synced locally.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun deleteWireSpool(reference: DocumentReference, localStore: LocalWorkshopStore, spoolId: String) {
    // A failed delete is swallowed and the spool stays unsynced.
    runCatching { reference.delete().await() }
        .onSuccess { localStore.markSynced(StoreCollection.WIRE_SPOOLS, spoolId) }
}
