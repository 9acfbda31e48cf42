package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import kotlinx.coroutines.tasks.await

class CommercialRepository(private val db: FirebaseFirestore) {

    /**
     * Creates a trial subscription (1 to 31 days) if none exists yet; otherwise registers the
     * device and refreshes the e-mail. Afterwards the user's directory entry is created or updated.
     */
    suspend fun ensureTrialAndSyncDirectory(
        userId: String,
        userEmail: String,
        userDisplayName: String,
        trialDays: Int,
        deviceId: String
    ): Result<UserSubscription> {
        val path = "users/$userId/subscription/current"
        return try {
            val ref = db.document(path)
            val currentDoc = ref.getServerFirst()
            // Clamps the trial length, so 0 becomes 1 and 90 becomes 31.
            val safeTrialDays = trialDays.coerceIn(1, 31)
            val now = System.currentTimeMillis()
            // Trimmed and limited to 64 characters; a blank id is never stored.
            val safeDeviceId = deviceId.trim().take(64)

            val current = if (!currentDoc.exists()) {
                // Multiplying by a Long keeps the product in Long range; 31 days gives
                // 2,678,400,000 ms, which would overflow Int.
                val expiresAt = Date(now + safeTrialDays * 86_400_000L)
                val ids = if (safeDeviceId.isBlank()) emptyList() else listOf(safeDeviceId)
                ref.set(mapOf(
                    "userId" to userId,
                    "userEmail" to userEmail.trim().take(160),
                    "planTier" to "TRIAL",
                    "billingCycle" to "TRIAL",
                    "status" to "ACTIVE",
                    "startedAt" to FieldValue.serverTimestamp(),
                    "expiresAt" to Timestamp(expiresAt),
                    "source" to "TRIAL_AUTO",
                    "lastCode" to "",
                    "activeDeviceIds" to ids,
                    "updatedAt" to FieldValue.serverTimestamp()
                )).await()
                UserSubscription(
                    userId = userId,
                    userEmail = userEmail,
                    planTier = "TRIAL",
                    billingCycle = "TRIAL",
                    status = "ACTIVE",
                    startedAt = Timestamp(Date(now)),
                    expiresAt = Timestamp(expiresAt),
                    source = "TRIAL_AUTO",
                    lastCode = "",
                    activeDeviceIds = ids,
                    updatedAt = Timestamp(Date(now))
                )
            } else {
                // ESTIMATE fills pending server timestamps with a local estimate instead of null,
                // so a freshly written document still maps to dates.
                val subscription = currentDoc.toObject(
                    UserSubscription::class.java,
                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
                ) ?: UserSubscription(userId = userId)
                // Starts from the stored list; the device is appended only when it is new, the cap
                // of 5 is not reached and the subscription is not suspended.
                val nextDevices = subscription.activeDeviceIds.toMutableList()
                val notSuspended = subscription.status != "SUSPENDED"
                val needsDevice = notSuspended && safeDeviceId.isNotBlank() &&
                    safeDeviceId !in nextDevices && nextDevices.size < 5
                // An empty or unchanged e-mail causes no write, and a suspended subscription never
                // gets its e-mail refreshed here.
                val needsIdentity = notSuspended && userEmail.isNotBlank() && subscription.userEmail != userEmail
                if (needsDevice || needsIdentity) {
                    if (needsDevice) nextDevices.add(safeDeviceId)
                    // Best effort: a failed update does not fail the whole call
                    runCatching {
                        ref.update(mapOf(
                            "activeDeviceIds" to nextDevices.take(5),
                            "userEmail" to userEmail.ifBlank { subscription.userEmail }.take(160),
                            "updatedAt" to FieldValue.serverTimestamp()
                        )).await()
                    }
                }
                // The returned copy carries the appended device even if the best-effort update
                // failed, so the result can differ from what is stored.
                subscription.copy(activeDeviceIds = nextDevices)
            }

            val directoryPath = "userDirectory/$userId"
            val directoryRef = db.document(directoryPath)
            // A failed read is treated like a missing entry, so the code falls through to creating
            // it.
            val directoryDoc = runCatching { directoryRef.getServerFirst() }.getOrNull()
            // Falls back to a trial-length expiry from now when the stored subscription has no
            // expiresAt.
            val syncExpiry = current.expiresAt ?: Timestamp(Date(now + safeTrialDays * 86_400_000L))
            if (directoryDoc == null || !directoryDoc.exists()) {
                runCatching {
                    directoryRef.set(mapOf(
                        "userId" to userId,
                        "email" to userEmail.trim().take(160),
                        "displayName" to userDisplayName.trim().take(120),
                        "planTier" to current.tierEnum.name,
                        "expiresAt" to syncExpiry,
                        "lastSeenAt" to FieldValue.serverTimestamp(),
                        "createdAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )).await()
                }.onFailure { handleFirestoreError(it, OperationType.CREATE, directoryPath) }
            } else {
                runCatching {
                    directoryRef.update(mapOf(
                        "email" to userEmail.ifBlank { directoryDoc.getString("email") ?: "" }.take(160),
                        "displayName" to userDisplayName.ifBlank { directoryDoc.getString("displayName") ?: "" }.take(120),
                        "planTier" to current.tierEnum.name,
                        "expiresAt" to syncExpiry,
                        "lastSeenAt" to FieldValue.serverTimestamp(),
                        "updatedAt" to FieldValue.serverTimestamp()
                    )).await()
                }.onFailure { handleFirestoreError(it, OperationType.UPDATE, directoryPath) }
            }
            Result.success(current)
        } catch (e: Throwable) {
            // Only subscription read and write failures reach here; directory failures are
            // reported but still return success.
            handleFirestoreError(e, OperationType.WRITE, path)
            Result.failure(e)
        }
    }

}
