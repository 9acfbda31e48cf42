/*
 * Writes a new customer's create map, built with uid, to its Firestore document.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun createCustomerSync(
    reference: DocumentReference,
    record: CustomerRecord,
    uid: String,
    store: LocalWorkshopStore
) {
    runCatching {
        reference.set(record.toCreateMap(uid)).await()
    }.onSuccess {
        // Runs only after a successful write, and records updatedAt as this id's synced point.
        store.markSynced(StoreCollection.CUSTOMERS, reference.id, record.updatedAt)
    }
}
