package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties

/**
 * A pre-issued activation code record.
 *
 * The code grants a [planTier] for a [billingCycle] and tracks whether and by whom
 * it has been redeemed.
 */
@IgnoreExtraProperties
data class ActivationCodeRecord(
    @DocumentId var id: String = "",

    /** The activation code; stored trimmed and uppercased. */
    var code: String = "",

    // --- What the code grants ---
    /** Plan tier key: "PRO" or "TECH". */
    var planTier: String = PlanTier.PRO.name,

    /** Billing cycle key: "TRIAL", "M6", "M12", "CUSTOM". */
    var billingCycle: String = BillingCycle.M12.name,

    /** Duration in days. */
    var durationDays: Int = 365,

    // --- Sales / commission tracking (admin-only metadata) ---
    /** UID of the user this code was assigned to; blank if none. */
    var assignedUid: String = "",

    /** Optional partner / seller name for commission tracking. */
    var partnerName: String = "",

    /** Sale price in Toman. */
    var salePriceToman: Long = 0,

    /** Free-form admin notes. */
    var notes: String = "",

    // --- Redemption tracking ---
    /** True once the code has been used. */
    var redeemed: Boolean = false,

    /** Who redeemed it. */
    var redeemedByUid: String = "",
    var redeemedByEmail: String = "",
    var redeemedAt: Timestamp? = null,

    // --- Meta ---
    var createdAt: Timestamp? = null,
    var updatedAt: Timestamp? = null
) {
    /**
     * Never throws; unrecognized keys resolve to the enum's fallback.
     */
    fun getTierEnum(): PlanTier = PlanTier.fromKey(planTier)
    fun getCycleEnum(): BillingCycle = BillingCycle.fromKey(billingCycle)

    /**
     * Normalizes every field for a new document instead of writing the properties as they stand.
     * Unknown tier or cycle keys fall back to PRO and M12, durationDays is clamped to 1..1095, and
     * text fields are trimmed and cut, e.g. a 150-char partner name keeps 100. Redemption is
     * always reset to unredeemed, and both timestamps are set by the server.
     */
    fun toCreateMap(): Map<String, Any?> = mapOf(
        "code" to code.trim().uppercase(),
        "planTier" to (if (getTierEnum() == PlanTier.TECH) "TECH" else "PRO"),
        "billingCycle" to getCycleEnum().name,
        "durationDays" to durationDays.coerceIn(1, 365 * 3),
        "assignedUid" to assignedUid.trim().take(128),
        "partnerName" to partnerName.trim().take(100),
        "salePriceToman" to salePriceToman.coerceIn(0L, 2_000_000_000L),
        "notes" to notes.trim().take(300),
        "redeemed" to false,
        "redeemedByUid" to "",
        "redeemedByEmail" to "",
        "createdAt" to FieldValue.serverTimestamp(),
        "updatedAt" to FieldValue.serverTimestamp()
    )
}
