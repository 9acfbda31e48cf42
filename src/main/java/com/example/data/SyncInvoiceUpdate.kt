/*
 * Pushes a local invoice to Firestore, falling back to a full create with uid when the update
 * fails, and marks it synced only on success.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun syncInvoiceUpdate(
    ref: DocumentReference,
    local: InvoiceRecord,
    uid: String,
    localStore: LocalWorkshopStore,
    record: InvoiceRecord,
) {
    runCatching { ref.update(local.toUpdateMap()).await() }
        .recoverCatching { ref.set(local.toCreateMap(uid)).await() }
        .onSuccess { localStore.markSynced(StoreCollection.INVOICES, record.id, local.updatedAt) }
}
