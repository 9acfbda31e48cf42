package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.WriteBatch
import java.util.Date

class CommercialRepository {
    private val db = FirebaseFirestore.getInstance()

    // Adds the writes that activate a user's subscription, and the matching directory entry,
    // to the given batch. Reads that fail are treated as "document missing".
    private suspend fun appendActivateUserToBatch(
        batch: WriteBatch,
        targetUid: String,
        targetEmail: String,
        targetDisplayName: String,
        planTier: PlanTier,
        billingCycle: BillingCycle,
        durationDays: Int,
        source: String,
        lastCode: String?,
        nowMs: Long
    ) {
        val targetSubRef = db.document("users/$targetUid/subscription/current")
        // A failed read gives null here, so the user is treated as new and the set below
        // overwrites the whole subscription document.
        val existingSnap = runCatching { getServerFirst(targetSubRef) }.getOrNull()
        val existingSub = if (existingSnap != null && existingSnap.exists()) {
            // ESTIMATE gives pending server timestamps a local estimate instead of null, so
            // startedAt is not mistaken for missing.
            existingSnap.toObject(UserSubscription::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
        } else {
            null
        }

        val (newExpMs, replacedTrialOrSuspended) =
            CommercialPolicy.computeApprovedExpiryMs(existingSub, durationDays, nowMs)
        val newExpTs = Timestamp(Date(newExpMs))

        // Any tier other than TECH is stored as PRO.
        val targetTier = if (planTier == PlanTier.TECH) "TECH" else "PRO"
        // A trial cycle is stored as a yearly cycle once the user is activated
        val targetCycle = when (billingCycle) {
            BillingCycle.M6, BillingCycle.M12, BillingCycle.CUSTOM -> billingCycle.name
            BillingCycle.TRIAL -> "M12"
        }

        if (existingSub == null) {
            batch.set(
                targetSubRef,
                mapOf(
                    "userId" to targetUid,
                    "userEmail" to targetEmail.trim().take(160),
                    "planTier" to targetTier,
                    "billingCycle" to targetCycle,
                    "status" to "ACTIVE",
                    "statusReason" to "",
                    "startedAt" to FieldValue.serverTimestamp(),
                    "expiresAt" to newExpTs,
                    "source" to source,
                    "lastCode" to (lastCode ?: "").take(64),
                    "activeDeviceIds" to emptyList<String>(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )
        } else {
            val updatePayload = mutableMapOf<String, Any>(
                "userEmail" to targetEmail.trim().ifBlank { existingSub.userEmail }.take(160),
                "planTier" to targetTier,
                "billingCycle" to targetCycle,
                "status" to "ACTIVE",
                "statusReason" to "",
                "expiresAt" to newExpTs,
                "source" to source,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            if (lastCode != null) {
                updatePayload["lastCode"] = lastCode.take(64)
            } else if (existingSnap != null && !existingSnap.contains("lastCode")) {
                updatePayload["lastCode"] = ""
            }
            // Backfills the device list only on documents that never had it, so existing device
            // bindings are kept.
            if (existingSnap != null && !existingSnap.contains("activeDeviceIds")) {
                updatePayload["activeDeviceIds"] = emptyList<String>()
            }
            // The start date is reset when the policy reports that a trial or suspended plan was
            // replaced, or when none was recorded; otherwise a renewal keeps the original start.
            if (replacedTrialOrSuspended || existingSub.startedAt == null) {
                updatePayload["startedAt"] = FieldValue.serverTimestamp()
            }
            // update fails if the document is gone when the batch commits, unlike the set in the
            // other branch.
            batch.update(targetSubRef, updatePayload)
        }

        val dirRef = db.document("userDirectory/$targetUid")
        val dirSnap = runCatching { getServerFirst(dirRef) }.getOrNull()
        // A failed directory read also falls to set, which replaces the entry and resets createdAt
        // and lastSeenAt.
        if (dirSnap != null && dirSnap.exists()) {
            val dirUpdate = mutableMapOf<String, Any>(
                "planTier" to targetTier,
                "status" to "ACTIVE",
                "statusReason" to "",
                "expiresAt" to newExpTs,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            // Only fill in email and display name when the directory entry lacks them
            if (dirSnap.getString("email").isNullOrBlank() && targetEmail.isNotBlank()) {
                // Lengths are capped at 160 for email and 120 for display name, the same limits
                // used on the subscription.
                dirUpdate["email"] = targetEmail.trim().take(160)
            }
            if (dirSnap.getString("displayName").isNullOrBlank() && targetDisplayName.isNotBlank()) {
                dirUpdate["displayName"] = targetDisplayName.trim().take(120)
            }
            batch.update(dirRef, dirUpdate)
        } else {
            batch.set(
                dirRef,
                mapOf(
                    "userId" to targetUid,
                    "email" to targetEmail.trim().take(160),
                    "displayName" to targetDisplayName.trim().take(120),
                    "planTier" to targetTier,
                    "status" to "ACTIVE",
                    "statusReason" to "",
                    "expiresAt" to newExpTs,
                    "lastSeenAt" to FieldValue.serverTimestamp(),
                    "createdAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )
        }
    }
}
