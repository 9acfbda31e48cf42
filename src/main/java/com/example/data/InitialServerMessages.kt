/*
 * Sends one server-only read of a direct message collection, mapped by the repository, into a
 * producer channel.
 */
package com.example.data

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.Source
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.tasks.await

// Fetches the current messages from the server once; failures are ignored.
internal suspend fun loadInitialServerMessages(
    reference: CollectionReference,
    scope: ProducerScope<List<DirectMessageRecord>>,
    repository: CommercialRepository
) {
    runCatching {
        // Source.SERVER skips the local cache, so an offline device fails here and sends nothing.
        val snapshot = reference.get(Source.SERVER).await()
        scope.trySend(repository.mapDirectMessages(snapshot))
    }
}
