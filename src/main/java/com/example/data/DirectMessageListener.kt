/*
 * Streams direct message lists from a Firestore collection into a producer channel, suspending
 * each listen attempt until its listener errors or the coroutine is cancelled.
 */
package com.example.data

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine

// Keeps a snapshot listener attached; after a listener error it waits 3 seconds and re-attaches.
internal suspend fun CoroutineScope.keepDirectMessageListener(
    reference: CollectionReference,
    path: String,
    scope: ProducerScope<List<DirectMessageRecord>>,
    repository: CommercialRepository
) {
    while (isActive) {
        var registration: ListenerRegistration? = null
        // The continuation resumes only on an error, with true; while snapshots keep arriving, the
        // loop stays suspended here.
        val listenerFailed = suspendCancellableCoroutine<Boolean> { continuation ->
            registration = reference.addSnapshotListener(
                EventListener<QuerySnapshot> { snapshot, error ->
                    if (error != null) {
                        handleFirestoreError(error, OperationType.LIST, path)
                        // The isActive check stops a second error from resuming the same
                        // continuation twice.
                        if (continuation.isActive) continuation.resume(true)
                    } else {
                        // trySend never suspends; if the channel cannot take the list now, that
                        // list is dropped.
                        scope.trySend(repository.mapDirectMessages(snapshot))
                    }
                }
            )
            continuation.invokeOnCancellation { registration?.remove() }
        }
        // Detaching the failed listener here keeps retries from stacking registrations.
        registration?.remove()
        if (!listenerFailed || !isActive) return
        delay(3_000L)
    }
}
