/*
 * Forwards existing config snapshots into the producer channel with fallback defaults applied. On
 * an error it resumes ListenerJob's waiting continuation with true, so ListenerJob retries. Cache
 * snapshots still pass until a server snapshot sets hasServerEmission.
 */
package com.example.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.channels.ProducerScope
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

private class SnapshotListener(
    private val path: String,
    private val cont: CancellableContinuation<Boolean>,
    private val hasServerEmission: Ref.BooleanRef,
    private val callbackFlow: ProducerScope<SalesConfig>
) : EventListener<DocumentSnapshot> {
    override fun onEvent(snap: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (error != null) {
            handleFirestoreError(error, OperationType.GET, path)
            // Resuming a continuation that was already resumed or cancelled would fail, so it is
            // checked first.
            if (cont.isActive) cont.resume(true)
            return
        }
        // Missing or deleted documents emit nothing and leave the continuation waiting.
        if (snap == null || !snap.exists()) return
        /* Once we have applied a server-confirmed snapshot, ignore later from-cache emissions. */
        val isCache = snap.metadata.isFromCache
        if (isCache && hasServerEmission.element) return
        snap.toObject(SalesConfig::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
            ?.withFallbackDefaults()?.let {
                if (!isCache) hasServerEmission.element = true
                callbackFlow.trySend(it)
            }
    }
}
