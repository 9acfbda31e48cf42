/*
 * Adapts a producer into a flow collector that forwards each catalog list to its channel.
 */
package com.example.data

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class LocalCatalogCollector(
    private val producer: ProducerScope<List<CatalogItemRecord>>
) : FlowCollector<List<CatalogItemRecord>> {
    override suspend fun emit(value: List<CatalogItemRecord>) {
        // Suspends while the channel cannot accept another list.
        producer.send(value)
    }
}
