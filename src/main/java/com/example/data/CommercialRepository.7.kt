package com.example.data

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.tasks.await

private const val COLLECTION_USER_DIRECTORY = "userDirectory"
private const val COLLECTION_PAYMENT_REQUESTS = "paymentRequests"
private const val COLLECTION_SUPPORT_TICKETS = "supportTickets"
private const val COLLECTION_ACTIVATION_CODES = "activationCodes"

internal class CommercialRepository(
    private val db: FirebaseFirestore,
    private val isAdmin: suspend () -> Boolean,
) {

    /**
     * Getters build a fresh CollectionReference on each access instead of storing one.
     */
    private val paymentRequests
        get() = db.collection(COLLECTION_PAYMENT_REQUESTS)

    private val supportTickets
        get() = db.collection(COLLECTION_SUPPORT_TICKETS)

    private val activationCodes
        get() = db.collection(COLLECTION_ACTIVATION_CODES)

    /**
     * Source.SERVER skips the local cache, so this throws when the server cannot be reached
     * instead of returning cached data.
     */
    private suspend fun CollectionReference.getServerFirst(): QuerySnapshot =
        get(Source.SERVER).await()

    // ─── تسهیلات Mapping ─────────────────────────────────────────────────────

    internal fun mapPaymentRequests(snap: QuerySnapshot?): List<PaymentRequestRecord> =
        snap?.documents?.mapNotNull { doc ->
            runCatching {
                // ESTIMATE fills server timestamps that are still pending with a local estimate
                // instead of null. A document that fails to convert is dropped by runCatching
                // rather than failing the whole list.
                doc.toObject(
                    PaymentRequestRecord::class.java,
                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE,
                )?.let { r ->
                    if (r.id.isBlank()) r.copy(id = doc.id) else r
                }
            }.getOrNull()
        }.orEmpty().sortedWith(paymentRequestsDescendingOrder())

    /**
     * A blank stored id is replaced with the document id, so each record carries a usable id; null
     * or empty snapshots give an empty list.
     */
    internal fun mapSupportTickets(snap: QuerySnapshot?): List<SupportTicketRecord> =
        snap?.documents?.mapNotNull { doc ->
            runCatching {
                doc.toObject(
                    SupportTicketRecord::class.java,
                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE,
                )?.let { r -> if (r.id.isBlank()) r.copy(id = doc.id) else r }
            }.getOrNull()
        }.orEmpty().sortedWith(supportTicketsDescendingOrder())

    /**
     * Sorted newest first by createdAt; the same blank-id rule as the other mappers applies.
     */
    internal fun mapActivationCodes(snap: QuerySnapshot?): List<ActivationCodeRecord> =
        snap?.documents?.mapNotNull { doc ->
            runCatching {
                doc.toObject(
                    ActivationCodeRecord::class.java,
                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE,
                )?.let { r -> if (r.id.isBlank()) r.copy(id = doc.id) else r }
            }.getOrNull()
        }.orEmpty().sortedByDescending { it.createdAt }

    /**
     * Entries keep the document id as userId when the stored userId is blank, then are sorted
     * newest first by createdAt.
     */
    internal fun mapUserDirectory(snap: QuerySnapshot?): List<UserDirectoryEntry> =
        snap?.documents?.mapNotNull { doc ->
            runCatching {
                doc.toObject(UserDirectoryEntry::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                    ?.let { e ->
                        if (e.userId.isBlank()) e.copy(userId = doc.id) else e
                    }
            }.getOrNull()
        }.orEmpty().sortedByDescending { it.createdAt }

    // ─── Snapshot‌های مدیریت ─────

    private fun <T> observeResilientAdminCollection(
        collectionName: String,
        fallbackMessage: String,
        onError: (String) -> Unit,
        onSynced: () -> Unit,
        mapper: (QuerySnapshot?) -> List<T>,
    ): Flow<List<T>> = callbackFlow {
        // The listener is added when the flow is collected and removed in awaitClose, so each
        // collector holds its own Firestore subscription and it ends when collection is cancelled.
        val sub = db.collection(collectionName).addSnapshotListener { snap, err ->
            if (err != null) {
                // A permission-denied error matched here is dropped without logging, onError or a
                // new emission, and the flow stays open.
                if (err.shouldSuppressPermissionDeniedDuringSessionTeardown()) {
                    return@addSnapshotListener
                }
                // The error goes to the shared handler first and then reaches the caller as a
                // readable message, with fallbackMessage used when no specific message applies.
                handleFirestoreError(err, OperationType.LIST, collectionName)
                onError(err.humanFirestoreMessage(fallbackMessage))
            } else if (snap != null && !snap.metadata.hasPendingWrites()) {
                onSynced()
                trySend(mapper(snap))
            }
        }
        // Removing the registration here stops the listener once the flow is cancelled or closed.
        awaitClose { sub.remove() }
    }.conflate()

    fun observeAllPaymentRequests(
        onError: (String) -> Unit = {},
        onSynced: () -> Unit = {},
    ): Flow<List<PaymentRequestRecord>> = observeResilientAdminCollection(
        collectionName = COLLECTION_PAYMENT_REQUESTS,
        fallbackMessage = "خطا در دریافت لیست واریزها",
        onError = onError,
        onSynced = onSynced,
        mapper = { snap -> mapPaymentRequests(snap) },
    )

    fun observeAllSupportTickets(
        onError: (String) -> Unit = {},
        onSynced: () -> Unit = {},
    ): Flow<List<SupportTicketRecord>> = observeResilientAdminCollection(
        collectionName = COLLECTION_SUPPORT_TICKETS,
        fallbackMessage = "خطا در دریافت تیکت\u200cهای پشتیبانی",
        onError = onError,
        onSynced = onSynced,
        mapper = { snap -> mapSupportTickets(snap) },
    )

    fun observeAllActivationCodes(
        onError: (String) -> Unit = {},
        onSynced: () -> Unit = {},
    ): Flow<List<ActivationCodeRecord>> = observeResilientAdminCollection(
        collectionName = COLLECTION_ACTIVATION_CODES,
        fallbackMessage = "خطا در دریافت کدهای فعال\u200cسازی",
        onError = onError,
        onSynced = onSynced,
        mapper = { snap -> mapActivationCodes(snap) },
    )

    fun observeUserDirectory(
        onError: (String) -> Unit = {},
        onSynced: () -> Unit = {},
    ): Flow<List<UserDirectoryEntry>> = observeResilientAdminCollection(
        collectionName = COLLECTION_USER_DIRECTORY,
        fallbackMessage = "خطا در دریافت لیست کاربران",
        onError = onError,
        onSynced = onSynced,
        mapper = { snap -> mapUserDirectory(snap) },
    )

    // ─── واکشی از سرور (ادمین) ──────────────────────────────────────────────────

    suspend fun fetchAllPaymentRequestsFromServer(): Result<List<PaymentRequestRecord>> =
        runCatching { mapPaymentRequests(paymentRequests.getServerFirst()) }
            .onFailure { handleFirestoreError(it, OperationType.LIST, COLLECTION_PAYMENT_REQUESTS) }

    /**
     * Failures are logged as a LIST error on this collection and returned as a failed Result
     * instead of thrown.
     */
    suspend fun fetchAllSupportTicketsFromServer(): Result<List<SupportTicketRecord>> =
        runCatching { mapSupportTickets(supportTickets.getServerFirst()) }
            .onFailure { handleFirestoreError(it, OperationType.LIST, COLLECTION_SUPPORT_TICKETS) }

    suspend fun fetchAllActivationCodesFromServer(): Result<List<ActivationCodeRecord>> =
        runCatching { mapActivationCodes(activationCodes.getServerFirst()) }
            .onFailure { handleFirestoreError(it, OperationType.LIST, COLLECTION_ACTIVATION_CODES) }

}
