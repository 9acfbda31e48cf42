/*
 * Forwards each value's wireSpools list downstream; any value that is not an OfflineSnapshot makes
 * the cast throw.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

class LocalWorkshopStoreSpecialMap7Collector<T>(private val downstream: FlowCollector<List<WireSpoolRecord>>) : FlowCollector<T> {
	override suspend fun emit(value: T) {
        downstream.emit((value as OfflineSnapshot).wireSpools)
    }
}
