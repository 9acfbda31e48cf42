package com.example.data

import kotlinx.coroutines.channels.ProducerScope

/**
 * Streams the locally stored wire spools into the producer channel.
 */
class LocalJobBlock(
    private val localStore: LocalWorkshopStore,
    private val producer: ProducerScope<List<WireSpoolRecord>>,
) {
    /**
     * Returns only when the local store's flow completes or this coroutine is cancelled.
     */
    suspend fun run() {
        localStore.wireSpoolsFlow.collect(LocalJobCollector(producer))
    }
}
