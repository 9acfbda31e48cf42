/*
 * Presents a flow of OfflineSnapshot values as a flow of customer record lists; each collect call
 * starts a fresh upstream collection.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocalWorkshopStoreSpecialMap6(private val upstream: Flow<OfflineSnapshot>) : Flow<List<CustomerRecord>> {
	override suspend fun collect(collector: FlowCollector<List<CustomerRecord>>) {
      upstream.collect(LocalWorkshopStoreSpecialMap6Collector(collector))
    }
}
