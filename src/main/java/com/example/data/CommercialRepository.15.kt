package com.example.data

import com.google.firebase.firestore.FirebaseFirestore
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.tasks.await

class CommercialRepository {
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    private val secureRandom = SecureRandom()

    data class SubscriptionObservation(
        val subscription: UserSubscription?,
        val isFromCache: Boolean
    )

    suspend fun sendDirectMessageToUser(
        targetUserId: String,
        targetEmail: String,
        title: String,
        body: String,
        adminEmail: String
    ): Result<Int> = runCatching {
        val cleanUserId = targetUserId.trim()
        require(cleanUserId.isNotBlank()) { "شناسه کاربر نامعتبر است." }
        // The body is capped at 2500 characters before the length check, so over-long input is
        // truncated rather than rejected.
        val cleanBody = body.trim().take(2500)
        require(cleanBody.length >= 2) { "متن پیام را بنویسید." }
        val cleanTitle = title.trim().ifBlank { "پیام از مدیریت کلافین" }.take(140)
        val adminSafe = adminEmail.trim().ifBlank { "admin@app.example" }.take(160)
        val uids = resolveTargetUids(cleanUserId, targetEmail)
        // One id is shared across all target users, so the same message has the same document id
        // in each user's inbox; "msg_" plus 20 hex characters from a random UUID.
        val messageId = "msg_${UUID.randomUUID().toString().replace("-", "").take(20)}"
        val writeBatch = db.batch()
        uids.forEach { uid ->
            val record = DirectMessageRecord(
                userId = uid,
                userEmail = targetEmail,
                title = cleanTitle,
                body = cleanBody,
                fromAdminEmail = adminSafe
            )
            writeBatch.set(db.document("users/$uid/directMessages/$messageId"), record.toCreateMap(uid))
        }
        // The batch commits atomically, so every resolved uid gets the message or none does; the
        // count returned is the number of documents written.
        writeBatch.commit().await()
        uids.size
    }.onFailure { e ->
        handleFirestoreError(e, OperationType.CREATE, "users/$targetUserId/directMessages")
    }

    private fun generateActivationCode(): String {
        // Alphabet leaves out 0, 1, I and O to avoid look-alike characters
        val alphabet = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ"
        // Each block is four characters from the 32-letter alphabet, giving 32^8 possible codes in
        // "KLF-XXXX-XXXX".
        fun block() = (1..4).map { alphabet[secureRandom.nextInt(alphabet.length)] }.joinToString("")
        return "KLF-${block()}-${block()}"
    }
}
