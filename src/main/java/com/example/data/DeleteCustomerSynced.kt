/*
 * Deletes a customer document and, on success, marks its local entry synced.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

suspend fun deleteCustomerSynced(
    ref: DocumentReference,
    localStore: LocalWorkshopStore,
    customerId: String
) {
    // A failed delete returns without marking anything.
    val result = runCatching { ref.delete().await() }
    if (result.isSuccess) localStore.markSynced(StoreCollection.CUSTOMERS, customerId)
}
