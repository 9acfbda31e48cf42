package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

/**
 * Updates only the `checkStatus`, `endorsedTo`, `endorsedInvoiceId` and `updatedAt`
 * fields of a financial document and marks it synced locally on success.
 */

class UpdateCheckStatusBlock(
    private val ref: DocumentReference,
    private val status: CheckStatus,
    private val endorsedTo: String,
    private val endorsedInvoiceId: String,
    private val localStore: LocalWorkshopStore,
    private val docId: String,
    private val pushedUpdatedAt: Timestamp,
) {
    /**
     * Inputs are trimmed before the cut, so "  ABC  " is stored as "ABC"; endorsedTo keeps at most
     * 120 characters and endorsedInvoiceId at most 128.
     */
    suspend operator fun invoke() {
        val result =
            runCatching {
                // update() leaves the document's other fields untouched and fails if the document
                // does not exist; no set() fallback is tried here.
                ref.update(
                    mapOf(
                        "checkStatus" to status.name,
                        "endorsedTo" to endorsedTo.trim().take(120),
                        "endorsedInvoiceId" to endorsedInvoiceId.trim().take(128),
                        "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp(),
                    )
                ).await()
            }
        // Mark the local row synced only when the cloud write succeeded.
        if (result.isSuccess) localStore.markSynced(StoreCollection.FINANCIAL_DOCS, docId, pushedUpdatedAt)
    }
}
