/*
 * Creates the spool document in Firestore, then records it in the local store as synced.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

suspend fun createWireSpoolSynced(
    ref: DocumentReference,
    local: WireSpoolRecord,
    uid: String,
    localStore: LocalWorkshopStore
) {
    // Any write failure is caught and skipped without rethrowing.
    val result = runCatching { ref.set(local.toCreateMap(uid)).await() }
    if (result.isSuccess) localStore.markSynced(StoreCollection.WIRE_SPOOLS, ref.id, local.updatedAt)
}
