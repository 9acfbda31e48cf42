package com.example.data

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class CommercialRepository(private val db: FirebaseFirestore) {

    suspend fun approvePaymentRequestAndActivate(req: PaymentRequestRecord, adminEmail: String, adminNote: String): Result<Unit> = runCatching {
        // One client timestamp is shared by every activation, so all linked accounts get the same
        // start time.
        val now = System.currentTimeMillis()
        // Any tier other than TECH is granted as PRO, and any cycle other than M6 is granted as
        // M12.
        val tier = if (req.tierEnum == PlanTier.TECH) PlanTier.TECH else PlanTier.PRO
        val cycle = if (req.cycleEnum == BillingCycle.M6) BillingCycle.M6 else BillingCycle.M12

        // Target uids are resolved before the batch is built because a write batch cannot read
        // documents.
        val targetUids = resolveTargetUids(req.userId, req.userEmail)

        val batch = db.batch()
        val reqRef = db.document("paymentRequests/${req.id}")
        // A blank note falls back to a default message, and the text is cut to at most 400
        // characters.
        val clippedNote = adminNote.trim().ifBlank {
            "واریز تایید و اشتراک فعال شد."
        }.take(400)
        batch.update(reqRef, mapOf(
            "status" to "APPROVED",
            "adminNote" to clippedNote,
            "reviewedByEmail" to adminEmail.take(160),
            "reviewedAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp()
        ))

        // Activate the subscription for every account linked to the requester
        for (uid in targetUids) {
            appendActivateUserToBatch(
                batch,
                uid,
                req.userEmail,
                req.userDisplayName,
                tier,
                cycle,
                req.durationDays,
                "CARD_TRANSFER_ADMIN",
                req.trackingCode.take(64),
                now
            )
        }

        // The batch commits as one atomic write, so the request is never marked APPROVED unless
        // every linked account is activated too, and a failure leaves none of them changed.
        batch.commit().await()
    }.onFailure { e ->
        handleFirestoreError(e, OperationType.WRITE, "paymentRequests/${req.id}")
    }

    suspend fun createPaymentRequest(req: PaymentRequestRecord, userId: String?, userEmail: String): Result<Unit> = runCatching {
        val docRef = db.collection("paymentRequests").document(req.id)
        // A missing userId is stored as an empty string rather than left out, so the field is
        // always present.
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

    suspend fun updatePaymentRequestStatus(requestId: String, status: PaymentRequestStatus, adminNote: String): Result<Unit> = runCatching {
        db.document("paymentRequests/$requestId").update(mapOf(
            "status" to status.name,
            "adminNote" to adminNote
        )).await()
    }

    suspend fun rejectPaymentRequest(requestId: String, adminEmail: String, adminNote: String): Result<Unit> = runCatching {
        val docRef = db.document("paymentRequests/$requestId")
        // This uses the same trimming, default and 400-character limit as approval, with a
        // rejection message.
        val clippedNote = adminNote.trim().ifBlank {
            "اطلاعات واریز تطابق نداشت؛ لطفاً مجدد بررسی و ارسال کنید."
        }.take(400)
        docRef.update(mapOf(
            "status" to "REJECTED",
            "adminNote" to clippedNote,
            "reviewedByEmail" to adminEmail.take(160),
            "reviewedAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp()
        )).await()
    }.onFailure { e ->
        handleFirestoreError(e, OperationType.UPDATE, "paymentRequests/$requestId")
    }
}
