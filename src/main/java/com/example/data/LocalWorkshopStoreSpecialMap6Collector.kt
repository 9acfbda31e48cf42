/*
 * Adapts a flow of offline snapshots into a flow of customer lists, one downstream emission per
 * upstream value.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

/**
 * Casts each value to OfflineSnapshot and forwards its customers list.
 */
class LocalWorkshopStoreSpecialMap6Collector<T>(private val downstream: FlowCollector<List<CustomerRecord>>) : FlowCollector<T> {
	override suspend fun emit(value: T) {
        downstream.emit((value as OfflineSnapshot).customers)
    }
}
