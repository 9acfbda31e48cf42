/*
 * Turns Firestore collections into Flows of records. Each flow runs two coroutines at once: a
 * first fetch from the server and a live listener. Both stop when the collector goes away. The
 * mapping functions turn raw snapshots into sorted record lists.
 */
package com.example.data

import android.content.Context
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class CommercialRepository(private val context: Context) {
    private val db = FirebaseFirestore.getInstance()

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

        // awaitClose suspends until the collector cancels or the channel closes; cancelling both
        // jobs here stops the fetch and listener from running after collection ends.
        awaitClose {
            initialServerJob.cancel()
            listenerJob.cancel()
        }
    }

    private fun mapPaymentRequests(snap: QuerySnapshot?): List<PaymentRequestRecord> {
        // A null snapshot or document list gives an empty list; a document whose conversion throws
        // or returns null is dropped rather than failing the whole list.
        return snap?.documents?.mapNotNull { d ->
            runCatching {
                // ESTIMATE gives pending server timestamps a local estimate instead of null. A
                // blank stored id falls back to the document id, e.g. id "" on document "abc"
                // becomes "abc".
                d.toObject(PaymentRequestRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.let { record ->
                    if (record.id.isBlank()) record.copy(id = d.id) else record
                }
            }.getOrNull()
        }?.sortedWith(mapPaymentRequestsComparator()) ?: emptyList()
    }

    private fun mapSupportTickets(snap: QuerySnapshot?): List<SupportTicketRecord> {
        return snap?.documents?.mapNotNull { d ->
            runCatching {
                // Same dropping and id fallback as payment requests, applied to support tickets.
                d.toObject(SupportTicketRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)?.let { record ->
                    if (record.id.isBlank()) record.copy(id = d.id) else record
                }
            }.getOrNull()
        }?.sortedWith(mapSupportTicketsComparator()) ?: emptyList()
    }
}
