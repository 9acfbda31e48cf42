package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.IgnoreExtraProperties

/**
 * یک رکورد از فهرست کاربران، به همراه وضعیت طرح و مسدودسازی کاربر.
 */
@IgnoreExtraProperties
data class UserDirectoryEntry(
    var userId: String = "",
    var email: String = "",
    var displayName: String = "",

    // کلید طرح (PlanTier)
    var planTier: String = "TRIAL",

    // "SUSPENDED" یعنی کاربر مسدود شده است.
    var status: String = "ACTIVE",
    var statusReason: String = "",

    var expiresAt: Timestamp? = null,

    var lastSeenAt: Timestamp? = null,
    var createdAt: Timestamp? = null,
    var updatedAt: Timestamp? = null,
) {
    /**
     * This is recomputed from planTier on every read, so it always follows the stored string.
     */
    val tierEnum: PlanTier get() = PlanTier.fromKey(planTier)
    /**
     * Only an exact, case-sensitive "SUSPENDED" counts as suspended, so any other value, including
     * an empty string, reads as not suspended.
     */
    val isSuspended: Boolean get() = status == "SUSPENDED"
}
