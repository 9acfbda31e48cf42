/*
 * Pushes a new installment plan to Firestore, marking it synced locally only once the write
 * completes.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun createInstallmentPlanSync(
    reference: DocumentReference,
    record: InstallmentPlanRecord,
    uid: String,
    store: LocalWorkshopStore
) {
    runCatching {
        reference.set(record.toCreateMap(uid)).await()
    }.onSuccess {
        // The marker is keyed by collection and document id and carries the record's updatedAt.
        store.markSynced(StoreCollection.INSTALLMENT_PLANS, reference.id, record.updatedAt)
    }
}
