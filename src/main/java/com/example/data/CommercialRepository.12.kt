/*
 * Saves a payment request as a Firestore document in "paymentRequests", keyed by the request id,
 * and suspends until the write finishes, reporting the outcome as a Result.
 */
package com.example.data

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class CommercialRepository(private val db: FirebaseFirestore) {

    /**
     * Write errors are caught by runCatching and returned as a failed Result, not thrown.
     */
    suspend fun createPaymentRequest(req: PaymentRequestRecord, userId: String?, userEmail: String): Result<Unit> = runCatching {
        // Because the request id is the document id, a later set with the same id replaces the
        // earlier document.
        val docRef = db.collection("paymentRequests").document(req.id)
        // A null userId is stored as an empty string, and status is stored as its enum constant
        // name.
        val data = mapOf(
            "id" to req.id,
            "userId" to (userId ?: ""),
            "userEmail" to userEmail,
            "userDisplayName" to req.userDisplayName,
            "targetPlanId" to req.targetPlanId,
            "targetPlanLabel" to req.targetPlanLabel,
            "targetPriceLabel" to req.targetPriceLabel,
            "trackingCode" to req.trackingCode,
            "paymentMethod" to req.paymentMethod,
            "paymentToolLabel" to req.paymentToolLabel,
            "status" to req.status.name,
            "createdAt" to req.createdAt
        )
        if (userId != null) {
            docRef.set(data).await()
        } else {
            docRef.set(data).await()
        }
    }

}
