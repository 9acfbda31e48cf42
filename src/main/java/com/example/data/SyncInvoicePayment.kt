/*
 * Writes an invoice's paid amount and status to an existing Firestore document and, only on
 * success, marks it synced at pushedUpdatedAt; any failure is swallowed.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

internal suspend fun syncInvoicePayment(
    ref: DocumentReference,
    paidAmount: Long,
    paymentStatus: PaymentStatus,
    localStore: LocalWorkshopStore,
    invoiceId: String,
    pushedUpdatedAt: Timestamp,
) {
    runCatching {
        // The amount is clamped to 0..2,000,000,000, e.g. -100 becomes 0; the status is stored as
        // its enum name.
        ref.update(
            mapOf(
                "paidAmount" to paidAmount.coerceIn(0L, 2_000_000_000L),
                "paymentStatus" to paymentStatus.name,
                "updatedAt" to FieldValue.serverTimestamp(),
            ),
        ).await()
    }
        .onSuccess { localStore.markSynced(StoreCollection.INVOICES, invoiceId, pushedUpdatedAt) }
}
