/*
 * Emits one empty wire-spool list to the given collector, then returns.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

class ObserveWireSpoolsEmitter {
    suspend operator fun invoke(collector: FlowCollector<List<WireSpoolRecord>>) {
        collector.emit(emptyList())
    }
}
