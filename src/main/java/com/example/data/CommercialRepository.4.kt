package com.example.data

import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID
import kotlinx.coroutines.tasks.await

class CommercialRepository(
    private val db: FirebaseFirestore = FirebaseFirestore.getInstanceIfAvailable() ?: throw IllegalStateException("Firebase is not configured.")
) {

    /** Saves a Toman payment request and returns its generated id. */
    suspend fun submitPaymentRequest(
        userId: String,
        userEmail: String,
        userDisplayName: String,
        planTier: PlanTier,
        billingCycle: BillingCycle,
        amountToman: Long,
        referralCode: String,
        discountPercent: Int,
        payerName: String,
        cardLast4: String,
        trackingCode: String,
        transferNote: String
    ): Result<String> = try {
        // Id is "pay_" plus the first 20 hex digits of a random UUID with dashes removed, e.g.
        // "pay_3f2a9c0e5b7d4e1fa8c2", giving a new document per call.
        val requestId = "pay_${UUID.randomUUID().toString().replace("-", "").take(20)}"
        val docPath = "paymentRequests/$requestId"
        val planTierText = if (planTier == PlanTier.TECH) "TECH" else "PRO"
        val billingCycleText = if (billingCycle == BillingCycle.M6) "M6" else "M12"
        // Any cycle other than M6 is stored as M12 with 365 days; likewise any tier other than
        // TECH is stored as PRO.
        val durationDays = if (billingCycle == BillingCycle.M6) 180 else 365

        val firestorePayload = PaymentRequestRecord(
            userId = userId,
            userEmail = userEmail,
            userDisplayName = userDisplayName,
            planTier = planTierText,
            billingCycle = billingCycleText,
            durationDays = durationDays,
            amountToman = amountToman,
            referralCode = referralCode.trim(),
            discountPercent = discountPercent,
            payerName = payerName.trim(),
            cardLast4 = cardLast4.filter { it.isDigit() }.takeLast(4),
            trackingCode = trackingCode.trim(),
            transferNote = transferNote.trim()
        )

        db.document(docPath).set(firestorePayload.toCreateMap(userId)).await()
        Result.success(requestId)
    } catch (e: Throwable) {
        // Errors are reported against the collection path, not the generated document path.
        val path = "paymentRequests"
        handleFirestoreError(e, OperationType.CREATE, path)
        Result.failure(e)
    }

}
