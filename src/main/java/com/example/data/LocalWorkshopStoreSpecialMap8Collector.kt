/*
 * Emits each snapshot's pendingSyncCount downstream; the unchecked cast throws ClassCastException
 * for any other value type.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

class LocalWorkshopStoreSpecialMap8Collector<T>(private val downstream: FlowCollector<Int>) : FlowCollector<T> {
	override suspend fun emit(value: T) {
        downstream.emit((value as OfflineSnapshot).pendingSyncCount)
    }
}
