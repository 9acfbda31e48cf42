/*
 * Creates a financial document in Firestore and marks it synced locally on success.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun createFinancialDocSync(
    reference: DocumentReference,
    record: FinancialDocRecord,
    uid: String,
    store: LocalWorkshopStore
) {
    runCatching {
        // await suspends until the write finishes, and a failure is caught rather than thrown.
        reference.set(record.toCreateMap(uid)).await()
    }.onSuccess {
        store.markSynced(StoreCollection.FINANCIAL_DOCS, reference.id, record.updatedAt)
    }
}
