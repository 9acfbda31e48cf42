package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties

/**
 * A message from the admin in one user's inbox (`users/{uid}/directMessages`); the user marks it
 * read.
 */
@IgnoreExtraProperties
data class DirectMessageRecord(
    @DocumentId
    var id: String = "",
    var userId: String = "",
    var userEmail: String = "",
    var title: String = "",
    var body: String = "",
    var fromAdminEmail: String = "",
    var readByUser: Boolean = false,
    var readAt: Timestamp? = null,
    var createdAt: Timestamp? = null,
    var updatedAt: Timestamp? = null,
    /** The sender's clock at sending: the sort key while createdAt is not yet known. */
    var sentAtClientMillis: Long = 0L,
) {
    /**
     * Map for a new message: the caller's uid as userId, text trimmed and cut, unread, the
     * sender's clock and server timestamps.
     */
    fun toCreateMap(uid: String): Map<String, Any> = mapOf(
        "userId" to uid,
        "userEmail" to userEmail.trim().take(160),
        "title" to title.trim().take(140),
        "body" to body.trim().take(2500),
        "fromAdminEmail" to fromAdminEmail.trim().take(160),
        "readByUser" to false,
        "sentAtClientMillis" to System.currentTimeMillis(),
        "createdAt" to FieldValue.serverTimestamp(),
        "updatedAt" to FieldValue.serverTimestamp()
    )
}
