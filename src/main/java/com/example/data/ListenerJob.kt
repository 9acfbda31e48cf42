package com.example.data

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref

/**
 * Re-attaches the snapshot listener after a failure while the scope is active.
 *
 * @param hasServerEmission True after a **server-confirmed** snapshot; cache rows must not
 * overwrite a value we already applied from the backend.
 */
private class ListenerJob(
    private val docRef: DocumentReference,
    private val path: String,
    private val hasServerEmission: Ref.BooleanRef,
    private val callbackFlow: ProducerScope<SalesConfig>,
) {
    /**
     * Loops only while the scope is active; a listener error is the only path that repeats.
     */
    suspend fun execute(scope: CoroutineScope) {
        while (scope.isActive) {
            val reg = Ref.ObjectRef<ListenerRegistration?>()

            // Suspends until the listener reports an error; normally this stays suspended until
            // cancellation.
            val error = suspendCancellableCoroutine<Boolean> { cont ->
                val listener = SnapshotListener(path, cont, hasServerEmission, callbackFlow)

                // INCLUDE delivers metadata-only changes too, so the cache-to-server transition is
                // seen.
                reg.element = docRef.addSnapshotListener(MetadataChanges.INCLUDE, listener)
                cont.invokeOnCancellation { reg.element?.remove() }
            }

            // Removes the failed listener before a new one is attached, avoiding duplicates.
            reg.element?.remove()
            // Waits between attempts so a persistent error does not reconnect in a tight loop.
            if (error && scope.isActive) {
                // Wait 3 seconds before retrying after a failure
                delay(3000)
            } else {
                break
            }
        }
    }
}
