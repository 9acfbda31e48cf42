/*
 * Deletes an invoice document and updates the local store only after the Firestore delete
 * completes.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

suspend fun deleteInvoiceSynced(
    ref: DocumentReference,
    localStore: LocalWorkshopStore,
    invoiceId: String
) {
    val result = runCatching { ref.delete().await() }
    // Runs only if no exception occurred.
    if (result.isSuccess) localStore.markSynced(StoreCollection.INVOICES, invoiceId)
}
