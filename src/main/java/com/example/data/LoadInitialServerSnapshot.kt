package com.example.data

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

/**
 * Fetches the collection once from the server and emits the mapped result.
 * Any failure is ignored.
 */
internal suspend fun <T> CoroutineScope.loadInitialServerSnapshot(
    repository: CommercialRepository,
    reference: CollectionReference,
    onSynced: () -> Unit,
    scope: ProducerScope<List<T>>,
    mapSnapshot: (QuerySnapshot) -> List<T>,
) {
    try {
        // onSynced runs only after the server read succeeds, never on a failed read.
        val serverSnap = repository.getServerFirst(reference)
        onSynced()
        // trySend drops the list without suspending if the channel is closed or full.
        scope.trySend(mapSnapshot(serverSnap))
    } catch (e: Throwable) {
    }
}
