/*
 * Turns the snapshot flow into pending sync counts, emitting one Int for each upstream snapshot as
 * it arrives.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LocalWorkshopStoreSpecialMap8(private val upstream: Flow<OfflineSnapshot>) : Flow<Int> {
	override suspend fun collect(collector: FlowCollector<Int>) {
      upstream.collect(LocalWorkshopStoreSpecialMap8Collector(collector))
    }
}
