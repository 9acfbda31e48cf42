/*
 * Streams one user's current subscription document into a producer by combining a one-shot server
 * read with a live snapshot listener that reattaches after errors. Both run as child coroutines of
 * the producer scope, so their emissions may arrive in either order, each tagged with whether it
 * came from cache. The function suspends in awaitClose until the collector stops, then cancels
 * both jobs.
 */
package com.example.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Source
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.tasks.await

suspend fun ProducerScope<CommercialRepository.SubscriptionObservation>.observeUserSubscriptionDetailed(
    userId: String,
    repository: CommercialRepository
) {
    val path = "users/$userId/subscription/current"
    val ref = repository.db.document(path)

    val getJob = launch {
        try {
            // Reading from the server means this first emission is not a cached value, so
            // isFromCache is set to false.
            val snapshot = ref.get(Source.SERVER).await()
            trySend(
                CommercialRepository.SubscriptionObservation(
                    subscription = if (snapshot.exists()) {
                        // ESTIMATE fills pending server timestamps with a local estimate instead
                        // of null.
                        snapshot.toObject(
                            UserSubscription::class.java,
                            DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
                        )
                    } else {
                        null
                    },
                    isFromCache = false
                )
            )
        } catch (_: Throwable) {
            // Ignored; the snapshot listener below still delivers updates
        }
    }

    val snapshotJob = launch {
        while (isActive) {
            var registration: ListenerRegistration? = null
            // Suspends until the listener reports an error, which resumes with true. Normal
            // updates never resume it, so it stays parked while streaming.
            val shouldRetry = suspendCancellableCoroutine<Boolean> { continuation ->
                registration = ref.addSnapshotListener(MetadataChanges.INCLUDE) { snapshot, error ->
                    if (error != null) {
                        handleFirestoreError(error, OperationType.GET, path)
                        // This guard prevents a second resume if the listener reports another
                        // error.
                        if (continuation.isActive) {
                            continuation.resume(true)
                        }
                        return@addSnapshotListener
                    }

                    // With MetadataChanges.INCLUDE, metadata-only changes also emit; trySend fails
                    // rather than blocking the callback when the channel cannot accept a value.
                    trySend(
                        CommercialRepository.SubscriptionObservation(
                            subscription = if (snapshot != null && snapshot.exists()) {
                                snapshot.toObject(
                                    UserSubscription::class.java,
                                    DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
                                )
                            } else {
                                null
                            },
                            isFromCache = snapshot?.metadata?.isFromCache ?: false
                        )
                    )
                }

                // Detaches the listener if the producer is cancelled while waiting.
                continuation.invokeOnCancellation {
                    registration?.remove()
                }
            }

            // The listener failed or finished; detach it before a possible retry
            registration?.remove()

            if (!shouldRetry || !isActive) break
            // Waits three seconds before attaching a fresh listener.
            delay(3_000)
        }
    }

    awaitClose {
        getJob.cancel()
        snapshotJob.cancel()
    }
}
