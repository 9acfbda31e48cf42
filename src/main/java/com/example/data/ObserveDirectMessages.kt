/*
 * Streams a user's direct messages by running a one-time server load and a live listener at the
 * same time, both sending into this producer.
 */
package com.example.data

import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<List<DirectMessageRecord>>.observeDirectMessages(
    userId: String,
    repository: CommercialRepository,
) {
    val path = "users/$userId/directMessages"
    val colRef = repository.db.collection(path)

    val initialServerJob = launch {
        loadInitialServerMessages(colRef, this@observeDirectMessages, repository)
    }
    val listenerJob = launch {
        keepDirectMessageListener(colRef, path, this@observeDirectMessages, repository)
    }

    // Holds the producer open until the collector stops, then cancels both jobs.
    awaitClose {
        initialServerJob.cancel()
        listenerJob.cancel()
    }
}
