/*
 * Reads the config document once, from the server only, and sends it into the producer channel
 * with fallback defaults applied. It sets the shared hasServerEmission flag first, so
 * SnapshotListener then ignores cache-sourced snapshots.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Source
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.tasks.await
import kotlin.jvm.internal.Ref

/** Immediate authoritative read from the server. */
private class InitialServerJob(
    private val docRef: DocumentReference,
    private val hasServerEmission: Ref.BooleanRef,
    private val callbackFlow: ProducerScope<SalesConfig>
) {
    suspend fun execute() {
        try {
            val snap = docRef.get(Source.SERVER).await()
            if (snap.exists()) {
                // ESTIMATE fills pending server timestamps with local estimates instead of null.
                snap.toObject(SalesConfig::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                    ?.withFallbackDefaults()?.let { cfg ->
                        hasServerEmission.element = true
                        callbackFlow.trySend(cfg)
                    }
            }
        } catch (e: Throwable) {
            /* Read failures are ignored. */
        }
    }
}
