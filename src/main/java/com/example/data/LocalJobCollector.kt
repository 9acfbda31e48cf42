package com.example.data

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each list of wire spools from the local store to the producer channel.
 */
class LocalJobCollector(
    private val producer: ProducerScope<List<WireSpoolRecord>>,
) : FlowCollector<List<WireSpoolRecord>> {
    /**
     * Suspends until the channel accepts the list, so a slow consumer also pauses the local
     * store's flow.
     */
    override suspend fun emit(value: List<WireSpoolRecord>) {
        producer.send(value)
    }
}
