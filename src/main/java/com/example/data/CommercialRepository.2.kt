package com.example.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import java.util.Date
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * One repository holds one FirebaseFirestore instance and opens a new listener for each collected
 * flow.
 */
class CommercialRepository {

    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    fun observeUserPaymentRequests(userId: String): Flow<List<PaymentRequestRecord>> = callbackFlow {
        val path = "paymentRequests"
        val listener = db.collection(path)
            .whereEqualTo("userId", userId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    // On a listener error nothing is sent, and collectors keep the last list they
                    // received.
                    handleFirestoreError(error, OperationType.LIST, path)
                    return@addSnapshotListener
                }
                // ESTIMATE gives pending server timestamps a local estimate, so a record just
                // written sorts by its estimated time. When a stored id is blank, the document id
                // fills it. Records without createdAt sort last as Date(0).
                val records = snapshot?.documents
                    ?.mapNotNull { it.toObject(PaymentRequestRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.let { record -> if (record.id.isBlank()) record.copy(id = it.id) else record } }
                    ?.sortedByDescending { it.createdAt?.toDate() ?: Date(0) }
                    .orEmpty()
                // trySend can fail without suspending when the channel is full or closed, and that
                // result is ignored.
                trySend(records)
            }
        // Removing the listener when the collector cancels stops the Firestore snapshot stream.
        awaitClose { listener.remove() }
    }

    fun observeUserTickets(userId: String): Flow<List<SupportTicketRecord>> = callbackFlow {
        val path = "supportTickets"
        val listener = db.collection(path)
            .whereEqualTo("userId", userId)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, OperationType.LIST, path)
                    return@addSnapshotListener
                }
                val records = snapshot?.documents
                    ?.mapNotNull { it.toObject(SupportTicketRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.let { ticket -> if (ticket.id.isBlank()) ticket.copy(id = it.id) else ticket } }
                    ?.sortedByDescending { it.lastMessageAt?.toDate() ?: it.createdAt?.toDate() ?: Date(0) }
                    .orEmpty()
                trySend(records)
            }
        awaitClose { listener.remove() }
    }

    // Documents that fail to deserialize are skipped.
    private fun mapDirectMessages(snapshot: QuerySnapshot?): List<DirectMessageRecord> {
        return snapshot?.documents
            ?.mapNotNull {
                // runCatching makes a document whose fields fail to map come out null, so
                // mapNotNull drops it instead of failing the whole list.
                runCatching {
                    it.toObject(DirectMessageRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                        ?.let { message -> if (message.id.isBlank()) message.copy(id = it.id) else message }
                }.getOrNull()
            }
            ?.sortedByDescending { it.createdAt?.toDate()?.time ?: it.sentAtClientMillis }
            .orEmpty()
    }

    fun observeDirectMessagesForUser(userId: String): Flow<List<DirectMessageRecord>> = callbackFlow {
        val path = "users/$userId/directMessages"
        val listener = db.collection(path)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, OperationType.LIST, path)
                    return@addSnapshotListener
                }
                trySend(mapDirectMessages(snapshot))
            }
        awaitClose { listener.remove() }
    }

    /**
     * Blank ids throw before any Firestore call; the failure is still passed to
     * handleFirestoreError, which logs the untrimmed userId in the path.
     */
    suspend fun fetchDirectMessagesForUser(userId: String): Result<List<DirectMessageRecord>> = runCatching {
        val safeUserId = userId.trim().ifBlank { throw IllegalArgumentException("شناسه کاربر نامعتبر است.") }
        val snapshot = db.collection("users/$safeUserId/directMessages")
            .getServerFirst()
        mapDirectMessages(snapshot)
    }.onFailure {
        handleFirestoreError(it, OperationType.LIST, "users/$userId/directMessages")
    }

    suspend fun markDirectMessageRead(userId: String, messageId: String): Result<Unit> = runCatching {
        val safeUserId = userId.trim()
        val safeMessageId = messageId.trim()
        if (safeUserId.isBlank() || safeMessageId.isBlank()) {
            throw IllegalArgumentException("شناسه پیام نامعتبر است.")
        }
        // update fails if the document does not exist, and that failure comes back as a failed
        // Result.
        db.document("users/$safeUserId/directMessages/$safeMessageId")
            .update(
                mapOf(
                    "readByUser" to true,
                    "readAt" to FieldValue.serverTimestamp(),
                    "updatedAt" to FieldValue.serverTimestamp()
                )
            )
            .await()
        Unit
    }.onFailure {
        handleFirestoreError(it, OperationType.UPDATE, "users/$userId/directMessages/$messageId")
    }

}
