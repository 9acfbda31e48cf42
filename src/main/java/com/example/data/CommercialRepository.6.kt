package com.example.data

import android.content.Context
import android.os.Build
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import java.util.UUID
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class CommercialRepository(private val context: Context) {
    private val db = FirebaseFirestore.getInstance()

    // --- Tickets ---

    suspend fun submitSupportTicket(
        userId: String?,
        userEmail: String?,
        userDisplayName: String?,
        category: SupportCategory,
        message: String,
        planTier: PlanTier
    ): Result<String> {
        return runCatching {
            val cleanMessage = message.trim()
            // Messages shorter than 3 characters after trimming fail with
            // IllegalArgumentException, which runCatching turns into a failed Result.
            require(cleanMessage.length >= 3) { "لطفاً شرح پیام خود را بنویسید." }

            // Ticket id is "tkt_" plus the first 20 hex chars of a random UUID with dashes
            // removed, e.g. "tkt_3f2a9c…" (24 chars total).
            val ticketId = "tkt_" + UUID.randomUUID().toString().replace("-", "").take(20)

            // Any lookup failure or a null versionName falls back to "1.0" so a ticket is still
            // submitted.
            val appVersion = runCatching {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                pInfo.versionName ?: "1.0"
            }.getOrDefault("1.0")

            val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL} (Android ${Build.VERSION.RELEASE})"

            val ticketRecord = SupportTicketRecord(
                userId = userId,
                userEmail = userEmail,
                userDisplayName = userDisplayName,
                category = category.name,
                categoryLabel = category.labelFa,
                message = cleanMessage,
                deviceInfo = deviceInfo,
                appVersion = appVersion,
                planAtSubmission = planTier.name
            )

            val createMap = ticketRecord.toCreateMap(userId)
            db.document("supportTickets/$ticketId")
                .set(createMap)
                .await()

            // The generated id is returned so callers can reference the ticket later, e.g. to
            // close it.
            ticketId
        }.onFailure { t ->
            t.handleFirestoreError(OperationType.CREATE, "supportTickets")
        }
    }

    /**
     * update fails if the ticket document does not exist; the error is reported against this
     * ticket's path.
     */
    suspend fun closeSupportTicket(ticketId: String): Result<Unit> {
        return runCatching<Unit> {
            db.document("supportTickets/$ticketId")
                .update(
                    mapOf(
                        "status" to "CLOSED",
                        "updatedAt" to FieldValue.serverTimestamp()
                    )
                ).await()
        }.onFailure { t ->
            t.handleFirestoreError(OperationType.UPDATE, "supportTickets/$ticketId")
        }
    }

    // --- Resilient Observation Helpers ---

    private fun <T> observeResilientAdminCollection(
        path: String,
        fallbackErrorMsg: String,
        onError: (String) -> Unit,
        onSynced: () -> Unit,
        mapSnapshot: (QuerySnapshot?) -> List<T>
    ): Flow<List<T>> = callbackFlow {
        val colRef = db.collection(path)

        // 1. Initial fetch from the server
        val initialServerJob = launch {
            fetchInitialServerSnapshot(colRef, onSynced, mapSnapshot)
        }

        // 2. Continuous live snapshot listener
        val listenerJob = launch {
            listenToCollection(onError, fallbackErrorMsg, colRef, path, onSynced, mapSnapshot)
        }

        // Both child jobs are cancelled when the collector stops, so neither the one-off fetch nor
        // the listener outlives the flow.
        awaitClose {
            initialServerJob.cancel()
            listenerJob.cancel()
        }
    }

    private fun mapPaymentRequests(snap: QuerySnapshot?): List<PaymentRequestRecord> {
        // A document that fails to deserialize is dropped via getOrNull rather than failing the
        // whole list; a null snapshot yields an empty list.
        return snap?.documents?.mapNotNull { d ->
            runCatching {
                // ESTIMATE fills pending server timestamps (e.g. updatedAt from a local write)
                // with a local estimate instead of null, so sorting sees a value before the server
                // confirms.
                d.toObject(PaymentRequestRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.let { record ->
                    if (record.id.isBlank()) record.copy(id = d.id) else record
                }
            }.getOrNull()
        }?.sortedWith(mapPaymentRequestsComparator()) ?: emptyList()
    }

    private fun mapSupportTickets(snap: QuerySnapshot?): List<SupportTicketRecord> {
        return snap?.documents?.mapNotNull { d ->
            runCatching {
                d.toObject(SupportTicketRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.let { record ->
                    if (record.id.isBlank()) record.copy(id = d.id) else record
                }
            }.getOrNull()
        }?.sortedWith(mapSupportTicketsComparator()) ?: emptyList()
    }
}
