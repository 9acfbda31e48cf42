/*
 * Forwards the first value of each incoming map, in iteration order, downstream; an empty map
 * sends null.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class MappedFlowCollector(private val downstream: FlowCollector<String?>) : FlowCollector<Map<Any, String>> {
    override suspend fun emit(value: Map<Any, String>) {
        downstream.emit(value.values.firstOrNull())
    }
}
