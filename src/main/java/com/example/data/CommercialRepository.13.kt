package com.example.data

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

// This file shows part of the class CommercialRepository. This part holds the direct
// activation flow, which resolves target user ids and writes a subscription for each one in a batch.
// Used here, declared in other parts:
//   private suspend fun resolveTargetUids(primaryUid: String, email: String): List<String>
// Used here by name only, declared in other parts: appendActivateUserToBatch
class CommercialRepository(private val db: FirebaseFirestore) {

    /**
     * Directly activates a subscription for a target user ID or Email.
     */
    suspend fun directActivateUser(
        targetUserId: String,
        targetEmail: String,
        targetDisplayName: String,
        planTier: PlanTier,
        billingCycle: BillingCycle,
        durationDays: Int
    ): Result<Unit> {
        return try {
            val trimmedTarget = targetUserId.trim()
            if (trimmedTarget.isBlank()) throw IllegalArgumentException("شناسه کاربر نامعتبر است.")

            // One timestamp is shared by every resolved uid, so all subscriptions written in this
            // call carry the same time.
            val now = System.currentTimeMillis()

            // Any tier other than TECH is written as PRO, so a direct activation only ever stores
            // TECH or PRO, whatever else the caller passes.
            val safeTier = if (planTier == PlanTier.TECH) planTier else PlanTier.PRO

            // Resolve the user ids to activate
            val resolvedUids = resolveTargetUids(trimmedTarget, targetEmail)

            val batch = db.batch()
            for (uid in resolvedUids) {
                appendActivateUserToBatch(
                    batch, uid, targetEmail, targetDisplayName, safeTier,
                    billingCycle, durationDays, "ADMIN_DIRECT", null, now
                )
            }

            // Nothing is written until this commit, and the batch applies all uids or none of
            // them.
            batch.commit().await()
            Result.success(Unit)
        } catch (e: Throwable) {
            // The reported path uses the raw, untrimmed targetUserId, not the trimmed or resolved
            // ids.
            handleFirestoreError(e, OperationType.WRITE, "users/$targetUserId/subscription/current")
            Result.failure(e)
        }
    }

}
