package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

/**
 * Push the latest local edit for one wire spool to its remote document.
 *
 * The whole remote request is wrapped in runCatching. If it fails, the local
 * row is left unsynced; it is only marked synced once a write succeeds.
 */
suspend fun syncWireSpool(
    ref: DocumentReference,
    local: WireSpoolRecord,
    uid: String,
    localStore: LocalWorkshopStore,
    spool: WireSpoolRecord
) {
    // Success means either the update or the fallback set completed; a throw from set, or a
    // cancellation, ends up as failure here, so the row stays unsynced.
    val ok = runCatching {
        try {
            ref.update(local.toUpdateMap()).await()
        } catch (t: Throwable) {
            // Doc may not exist yet on remote. Fall back to a full set
            // carrying the user stamp.
            ref.set(local.toCreateMap(uid)).await()
        }
    }.isSuccess
    if (ok) {
        // Marks by spool.id, not local.id; both are passed separately.
        localStore.markSynced(StoreCollection.WIRE_SPOOLS, spool.id, local.updatedAt)
    }
}
