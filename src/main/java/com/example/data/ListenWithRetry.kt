/*
 * Streams a Firestore collection into a producer and keeps it alive through errors. Each pass
 * attaches one snapshot listener and suspends until that listener reports an error, so snapshots
 * reach scope from inside the callback. The loop then waits and attaches a new listener.
 */
package com.example.data

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Keeps a snapshot listener on [colRef], registering it again after each error
 * with a growing delay (capped at 6 s). From the second failure in a row on,
 * [onError] receives the error message.
 */
internal suspend fun <T> CoroutineScope.listenWithRetry(
    onError: (String) -> Unit,
    fallbackErrorMsg: String,
    colRef: CollectionReference,
    path: String,
    onSynced: () -> Unit,
    scope: ProducerScope<List<T>>,
    mapSnapshot: (QuerySnapshot?) -> List<T>,
) {
    var consecutiveFailures = 0
    while (isActive) {
        var reg: ListenerRegistration? = null
        // The callback resumes only on error, so a healthy listener keeps this pass suspended
        // while snapshots keep flowing.
        val err = suspendCancellableCoroutine<FirebaseFirestoreException?> { cont ->
            reg = colRef.addSnapshotListener { snap, error ->
                if (error != null) {
                    handleFirestoreError(error, OperationType.LIST, path)
                    // The isActive check stops a second error from resuming the same continuation
                    // twice, which would throw.
                    if (cont.isActive) cont.resume(error)
                } else {
                    // A successful snapshot resets the streak, so backoff starts again at 1.5 s.
                    consecutiveFailures = 0
                    onSynced()
                    scope.trySend(mapSnapshot(snap))
                }
            }
            cont.invokeOnCancellation { reg?.remove() }
        }
        // Detaches the failed listener before the next pass attaches a new one.
        reg?.remove()
        if (err == null || !isActive) return
        consecutiveFailures++
        if (consecutiveFailures >= 2) {
            onError(err.localizedMessage ?: fallbackErrorMsg)
        }
        // For example, 1 failure waits 1500 ms, 3 wait 4500 ms, and 5 would be 7500 ms but are
        // capped to 6000.
        delay((1_500L * consecutiveFailures).coerceAtMost(6_000L))
    }
}
