/*
 * Removes a financial document from Firestore, then marks it synced locally.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

suspend fun deleteFinancialDocSynced(
    ref: DocumentReference,
    localStore: LocalWorkshopStore,
    docId: String
) {
    val result = runCatching { ref.delete().await() }
    // Skipped when the delete threw an exception.
    if (result.isSuccess) localStore.markSynced(StoreCollection.FINANCIAL_DOCS, docId)
}
