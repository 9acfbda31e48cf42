package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties

/**
 * Unknown Firestore fields are ignored on read, so documents carrying extra keys still map onto
 * this class.
 */
@IgnoreExtraProperties
data class SupportTicketRecord(
    @DocumentId
    var id: String = "",
    var userId: String = "",
    var userEmail: String = "",
    var userDisplayName: String = "",
    // SupportCategory *key* (TECHNICAL / SUBSCRIPTION / …).
    var category: String = "TECHNICAL",
    var categoryLabelFa: String = SupportCategory.TECHNICAL.labelFa,
    var message: String = "",
    var deviceSummary: String = "",
    var appVersion: String = "1.0",
    var planTier: String = "TRIAL",
    // SupportTicketStatus *key* (OPEN / IN_PROGRESS / ANSWERED / CLOSED).
    var status: String = "OPEN",
    var adminReply: String = "",
    var repliedByEmail: String = "",
    var repliedAt: Timestamp? = null,
    /** Time of the ticket's latest message; the user's list sorts by it, else by createdAt. */
    var lastMessageAt: Timestamp? = null,
    var createdAt: Timestamp? = null,
    var updatedAt: Timestamp? = null
) {
    // Enum views of the stored keys, falling back to defaults for unknown keys.
    val categoryEnum: SupportCategory get() = SupportCategory.fromKey(category)
    /**
     * Status keys are matched case-sensitively, so "open" or a blank value reads as OPEN.
     */
    val statusEnum: SupportTicketStatus get() = SupportTicketStatus.fromKey(status)

    /**
     * Create-only map for a new ticket: text fields are trimmed and length-capped,
     * the status starts as OPEN and timestamps are set by the server.
     */
    fun toCreateMap(uid: String): Map<String, Any> = mapOf(
        "userId" to uid,
        "userEmail" to userEmail.trim().take(160),
        "userDisplayName" to userDisplayName.trim().take(120),
        "category" to categoryEnum.name,
        "categoryLabelFa" to categoryEnum.labelFa,
        "message" to message.trim().take(2500),
        "deviceSummary" to deviceSummary.trim().take(300),
        "appVersion" to appVersion.trim().take(40),
        "planTier" to planTier.trim().take(30),
        "status" to "OPEN",
        "adminReply" to "",
        "repliedByEmail" to "",
        "createdAt" to FieldValue.serverTimestamp(),
        "updatedAt" to FieldValue.serverTimestamp()
    )
}
