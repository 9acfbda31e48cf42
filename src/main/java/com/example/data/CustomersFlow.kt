/*
 * Turns a stream of offline snapshots into a stream of their customer lists.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CustomersFlow(
    private val flow: Flow<OfflineSnapshot>,
) : Flow<List<CustomerRecord>> {
    override suspend fun collect(collector: FlowCollector<List<CustomerRecord>>) {
        // The upstream pauses while the downstream handles each list.
        flow.collect { collector.emit(it.customers) }
    }
}
