package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import kotlinx.coroutines.tasks.await

// This file shows part of the CommercialRepository class. It holds the suspending operations that
// suspend a user's subscription and reply to a support ticket, along with the error reporting for each.
// Members used here but declared in other parts of the class:
//   private suspend fun resolveTargetUids(primaryUid: String, email: String): List<String>
//   private suspend fun appendSuspendUserToBatch(batch: WriteBatch, targetUid: String, targetEmail: String, targetDisplayName: String, cleanReason: String, nowTs: Timestamp)
class CommercialRepository(private val db: FirebaseFirestore) {

	suspend fun suspendUserSubscription(
		targetUserId: String,
		targetEmail: String,
		targetDisplayName: String,
		reason: String
	): Result<Unit> = runCatching {
		val cleanUid = targetUserId.trim()
		// Truncation happens before the length check, so a 500-character reason is stored as its
		// first 400 characters and a reason of "  ab " fails with length 2.
		val cleanReason = reason.trim().take(400)
		require(cleanUid.isNotBlank()) { "شناسه کاربر نامعتبر است." }
		require(cleanReason.length >= 3) { "لطفاً دلیل لغو یا مسدودسازی اشتراک را بنویسید." }
		// One timestamp is taken up front so every document in the batch records the same
		// suspension time.
		val nowTs = Timestamp(Date(System.currentTimeMillis()))
		val targetUids = resolveTargetUids(cleanUid, targetEmail)
		val batch = db.batch()
		targetUids.forEach { uid ->
			appendSuspendUserToBatch(batch, uid, targetEmail, targetDisplayName, cleanReason, nowTs)
		}
		// All per-uid writes go in one batch, so either every resolved account is suspended or
		// none is; a Firestore batch is limited to 500 writes.
		batch.commit().await()
	}.onFailure {
		// The reported path uses the raw, untrimmed id even though the writes used the trimmed
		// one.
		handleFirestoreError(it, OperationType.WRITE, "users/$targetUserId/subscription/current")
	}

	/**
	 * Save admin reply + status on a support ticket.
	 */
	suspend fun replySupportTicket(
		ticketId: String,
		status: SupportTicketStatus,
		replyText: String,
		adminEmail: String
	): Result<Unit> = runCatching {
		val cleanTicketId = ticketId.trim()
		require(cleanTicketId.isNotBlank()) { "شناسه تیکت نامعتبر است." }
		val cleanReply = replyText.trim().take(2500)
		// Only ANSWERED needs reply text; other statuses may store an empty reply.
		if (status == SupportTicketStatus.ANSWERED) {
			require(cleanReply.isNotBlank()) { "متن پاسخ را بنویسید." }
		}
		val safeAdminEmail = adminEmail.trim().ifBlank { "admin@mail.example" }.take(160)
		// update() fails if the ticket document does not exist, rather than creating it.
		db.document("supportTickets/$cleanTicketId")
			.update(
				mapOf(
					"status" to status.name,
					"adminReply" to cleanReply,
					"repliedByEmail" to safeAdminEmail,
					"repliedAt" to FieldValue.serverTimestamp(),
					"updatedAt" to FieldValue.serverTimestamp()
				)
			).await()
	}.onFailure {
		handleFirestoreError(it, OperationType.UPDATE, "supportTickets/$ticketId")
	}
}
