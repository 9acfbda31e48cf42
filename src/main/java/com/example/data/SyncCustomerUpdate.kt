/*
 * Pushes a local customer record to Firestore and marks it synced locally only when the write
 * succeeds.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun syncCustomerUpdate(
    ref: DocumentReference,
    local: CustomerRecord,
    uid: String,
    localStore: LocalWorkshopStore,
    customer: CustomerRecord,
) {
    // If the update fails for any reason, a full create with uid is tried; if that also fails, the
    // error is swallowed and the record stays unsynced.
    runCatching { ref.update(local.toUpdateMap()).await() }
        .recoverCatching { ref.set(local.toCreateMap(uid)).await() }
        .onSuccess { localStore.markSynced(StoreCollection.CUSTOMERS, customer.id, local.updatedAt) }
}
