/*
 * Creates an invoice in Firestore, marking it synced locally on success.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun createInvoiceSync(
    reference: DocumentReference,
    record: InvoiceRecord,
    uid: String,
    store: LocalWorkshopStore
) {
    // Errors from set or await end here, so the caller sees no exception.
    runCatching {
        reference.set(record.toCreateMap(uid)).await()
    }.onSuccess {
        store.markSynced(StoreCollection.INVOICES, reference.id, record.updatedAt)
    }
}
