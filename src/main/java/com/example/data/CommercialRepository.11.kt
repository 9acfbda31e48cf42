package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.WriteBatch

class CommercialRepository {
    internal val db = FirebaseFirestore.getInstance()

    // Appends the writes that suspend a user to a shared write batch: the subscription document and the directory entry.
    private suspend fun appendSuspendUserToBatch(batch: WriteBatch, targetUid: String, targetEmail: String, targetDisplayName: String, cleanReason: String, nowTs: Timestamp) {
        // Every write here only joins the batch; nothing reaches Firestore until the caller
        // commits it.
        val targetSubRef = db.document("users/$targetUid/subscription/current")
        // A failed read is treated like a missing document, so the batch then uses set and writes
        // a full record instead of update.
        val existingSnap = runCatching { targetSubRef.getServerFirst() }.getOrNull()
        // ServerTimestampBehavior.ESTIMATE lets a pending server timestamp map to a local estimate
        // instead of null, so startedAt is only treated as missing when it truly is.
        val existingSub = existingSnap?.takeIf { it.exists() }?.toObject(UserSubscription::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
        if (existingSub == null) {
            batch.set(targetSubRef, mapOf("userId" to targetUid, "userEmail" to targetEmail.trim().take(160), "planTier" to "TRIAL", "billingCycle" to "TRIAL", "status" to "SUSPENDED", "statusReason" to cleanReason, "startedAt" to FieldValue.serverTimestamp(), "expiresAt" to nowTs, "source" to "ADMIN_DIRECT", "lastCode" to "", "activeDeviceIds" to emptyList<String>(), "updatedAt" to FieldValue.serverTimestamp()))
        } else {
            val updatePayload = mutableMapOf<String, Any?>(
                "status" to "SUSPENDED",
                "statusReason" to cleanReason,
                "expiresAt" to nowTs,
                "updatedAt" to FieldValue.serverTimestamp()
            )
            if (existingSub.startedAt == null) updatePayload["startedAt"] = FieldValue.serverTimestamp()
            // Fields absent from older documents are filled only when missing, so existing
            // lastCode and device lists are never reset.
            if (existingSnap != null && !existingSnap.contains("lastCode")) updatePayload["lastCode"] = ""
            if (existingSnap != null && !existingSnap.contains("activeDeviceIds")) updatePayload["activeDeviceIds"] = emptyList<String>()
            batch.update(targetSubRef, updatePayload)
        }
        val dirRef = db.document("userDirectory/$targetUid")
        val dirSnap = runCatching { dirRef.getServerFirst() }.getOrNull()
        if (dirSnap?.exists() == true) {
            batch.update(dirRef, mapOf("status" to "SUSPENDED", "statusReason" to cleanReason, "expiresAt" to nowTs, "updatedAt" to FieldValue.serverTimestamp()))
        } else {
            // Without a subscription the new directory entry defaults to TRIAL, matching the
            // record created above.
            val planTier = existingSub?.tierEnum?.name ?: "TRIAL"
            batch.set(dirRef, mapOf("userId" to targetUid, "email" to targetEmail.trim().take(160), "displayName" to targetDisplayName.trim().take(120), "planTier" to planTier, "status" to "SUSPENDED", "statusReason" to cleanReason, "expiresAt" to nowTs, "lastSeenAt" to FieldValue.serverTimestamp(), "createdAt" to FieldValue.serverTimestamp(), "updatedAt" to FieldValue.serverTimestamp()))
        }
    }
}
