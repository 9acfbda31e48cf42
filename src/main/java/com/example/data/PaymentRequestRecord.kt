/*
 * Models one Firestore payment-request document for a manual card transfer. Every property has a
 * default so Firestore can build the object from a document. `@DocumentId` fills `id`, and unknown
 * fields are ignored. The three enum getters turn the stored strings back into types.
 * `toCreateMap` builds the sanitized field map for writing a new request.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties

@IgnoreExtraProperties
data class PaymentRequestRecord(
    @DocumentId
    var id: String = "",
    var userId: String = "",
    var userEmail: String = "",
    var userDisplayName: String = "",
    /** PlanTier.name */
    var planTier: String = "PRO",
    /** BillingCycle.name */
    var billingCycle: String = "M12",
    var durationDays: Int = 365,
    var amountToman: Long = 0L,
    var referralCode: String = "",
    var discountPercent: Int = 0,
    var payerName: String = "",
    /** Card digits; non-digits are dropped when the request is created */
    var cardLast4: String = "",
    var trackingCode: String = "",
    var transferNote: String = "",
    var status: String = PaymentRequestStatus.PENDING.name,
    var adminNote: String = "",
    var reviewedByEmail: String = "",
    var reviewedAt: Timestamp? = null,
    var createdAt: Timestamp? = null,
    var updatedAt: Timestamp? = null,
) {
    val tierEnum: PlanTier
        get() = PlanTier.fromKey(planTier)

    val cycleEnum: BillingCycle
        get() = BillingCycle.fromKey(billingCycle)

    /**
     * An unknown or empty status string reads as PENDING, because `fromKey` falls back to it.
     */
    val statusEnum: PaymentRequestStatus
        get() = PaymentRequestStatus.fromKey(status)

    /**
     * `uid` is written as `userId` instead of the record's own value. `id`, `reviewedAt` and any
     * client-set status or review fields are left out, so a new document always starts PENDING
     * with blank review fields and server-set timestamps.
     */
    fun toCreateMap(uid: String): Map<String, Any?> {
        // Only digits are kept and then cut to 10, so "1234-5678" becomes "12345678".
        val digits = cardLast4.filter { it.isDigit() }
        // Text is trimmed before it is cut to length. Numbers are clamped, so a `discountPercent`
        // of 95 is stored as 80 and a `durationDays` of 0 as 1. Any tier other than TECH is stored
        // as PRO, and any cycle other than M6 as M12.
        return mapOf(
            "userId" to uid,
            "userEmail" to userEmail.trim().take(160),
            "userDisplayName" to userDisplayName.trim().take(120),
            "planTier" to if (tierEnum == PlanTier.TECH) "TECH" else "PRO",
            "billingCycle" to if (cycleEnum == BillingCycle.M6) "M6" else "M12",
            "durationDays" to durationDays.coerceIn(1, 730),
            "amountToman" to amountToman.coerceIn(0L, 2_000_000_000L),
            "referralCode" to referralCode.trim().take(60),
            "discountPercent" to discountPercent.coerceIn(0, 80),
            "payerName" to payerName.trim().take(120),
            "cardLast4" to digits.take(10),
            "trackingCode" to trackingCode.trim().take(80),
            "transferNote" to transferNote.trim().take(400),
            "status" to PaymentRequestStatus.PENDING.name,
            "adminNote" to "",
            "reviewedByEmail" to "",
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp(),
        )
    }
}
