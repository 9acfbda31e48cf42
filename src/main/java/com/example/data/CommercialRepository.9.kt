package com.example.data

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

class CommercialRepository(private val db: FirebaseFirestore) {

    /**
     * Delete an unredeemed activation code.
     */
    suspend fun deleteUnredeemedCode(code: String): Result<Unit> = runCatching {
        db.document("activationCodes/$code").delete().await()
        // Maps the delete result to Unit for Result<Unit>.
        Unit
    }.onFailure { e ->
        handleFirestoreError(e, OperationType.DELETE, "activationCodes/$code")
    }

    // Collects the primary uid plus every directory uid whose email matches; a failed directory read is ignored.
    private suspend fun resolveTargetUids(primaryUid: String, email: String): List<String> {
        // Insertion-ordered set: the primary uid comes first and duplicates collapse, so a
        // directory entry matching the primary uid adds nothing.
        val uids = linkedSetOf<String>()
        primaryUid.trim().takeIf { it.isNotBlank() }?.let { uids.add(it) }

        val cleanEmail = email.trim()
        // A blank email skips the directory read, returning at most the primary uid.
        if (cleanEmail.isBlank()) return uids.toList()

        val dirSnap = runCatching { db.collection("userDirectory").getServerFirst() }.getOrNull()
        dirSnap?.documents?.forEach { doc ->
            val docEmail = doc.getString("email").orEmpty().trim()
            // Email comparison ignores case and surrounding whitespace.
            if (!docEmail.equals(cleanEmail, ignoreCase = true)) return@forEach
            // Falls back to the document id when userId is missing or blank.
            val uid = doc.getString("userId").orEmpty().trim().ifBlank { doc.id }
            if (uid.isNotBlank()) uids.add(uid)
        }

        return uids.toList()
    }

}
