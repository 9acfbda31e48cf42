/*
 * Streams one user's direct messages from Firestore as a Flow, emitting a freshly mapped list on
 * every snapshot until the collector cancels.
 */
package com.example.data

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class CommercialRepository {

    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    fun observeDirectMessagesForUser(userId: String): Flow<List<DirectMessageRecord>> = callbackFlow {
        val path = "users/$userId/directMessages"
        val listener = db.collection(path)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    handleFirestoreError(error, OperationType.LIST, path)
                    // A failed snapshot sends nothing.
                    return@addSnapshotListener
                }
                trySend(mapDirectMessages(snapshot))
            }
        // Keeps the producer open until cancellation, then detaches the listener.
        awaitClose { listener.remove() }
    }
}
