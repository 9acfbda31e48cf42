/*
 * Exposes each offline snapshot's catalog items as a stream of lists.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CatalogItemsFlow(
    private val flow: Flow<OfflineSnapshot>,
) : Flow<List<CatalogItemRecord>> {
    override suspend fun collect(collector: FlowCollector<List<CatalogItemRecord>>) {
        // Each snapshot yields one emission, including repeats of an unchanged list.
        flow.collect { collector.emit(it.catalogItems) }
    }
}
