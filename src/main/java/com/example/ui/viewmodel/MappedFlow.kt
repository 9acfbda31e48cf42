/*
 * Wraps a flow of maps so that each map emits its first value, or null when the map is empty.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedFlow(private val source: Flow<Map<Any, String>>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(MappedFlowCollector(collector))
    }
}
