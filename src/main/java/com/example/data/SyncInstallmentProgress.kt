/*
 * Writes installment progress to an existing Firestore plan and, only on success, marks the plan
 * synced at pushedUpdatedAt; any failure, including a missing document, is swallowed.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

internal suspend fun syncInstallmentProgress(
    ref: DocumentReference,
    paidInstallments: Int,
    paidAmount: Long,
    localStore: LocalWorkshopStore,
    planId: String,
    pushedUpdatedAt: Timestamp,
) {
    runCatching {
        // Values are clamped before sending, e.g. 75 installments becomes 60 and -5 becomes 0;
        // updatedAt is set by the server.
        ref.update(
            mapOf(
                "paidInstallments" to paidInstallments.coerceIn(0, 60),
                "paidAmount" to paidAmount.coerceIn(0L, 2_000_000_000L),
                "updatedAt" to FieldValue.serverTimestamp(),
            ),
        ).await()
    }
        .onSuccess { localStore.markSynced(StoreCollection.INSTALLMENT_PLANS, planId, pushedUpdatedAt) }
}
