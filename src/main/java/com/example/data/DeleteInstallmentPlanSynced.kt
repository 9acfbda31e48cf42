/*
 * Deletes an installment plan from Firestore and marks its local entry synced afterwards.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

suspend fun deleteInstallmentPlanSynced(
    ref: DocumentReference,
    localStore: LocalWorkshopStore,
    planId: String
) {
    // Exceptions are captured here, not rethrown.
    val result = runCatching { ref.delete().await() }
    if (result.isSuccess) localStore.markSynced(StoreCollection.INSTALLMENT_PLANS, planId)
}
