/*
 * Exposes the wire spool lists held by upstream snapshots as a cold flow that re-collects upstream
 * on every collect.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocalWorkshopStoreSpecialMap7(private val upstream: Flow<OfflineSnapshot>) : Flow<List<WireSpoolRecord>> {
	override suspend fun collect(collector: FlowCollector<List<WireSpoolRecord>>) {
      upstream.collect(LocalWorkshopStoreSpecialMap7Collector(collector))
    }
}
