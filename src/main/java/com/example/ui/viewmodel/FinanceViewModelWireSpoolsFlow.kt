/*
 * Lifts each emitted spool list into UiState.Success via
 * FinanceViewModelWireSpoolsSuccessCollector; the flow itself holds only the upstream reference.
 */
package com.example.ui.viewmodel

import com.example.data.WireSpoolRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns a plain list flow into UI states; each collection re-collects the upstream from the start.
 */
class FinanceViewModelWireSpoolsFlow(private val upstream: Flow<List<WireSpoolRecord>>) : Flow<UiState<List<WireSpoolRecord>>> {
    override suspend fun collect(collector: FlowCollector<UiState<List<WireSpoolRecord>>>) {
        // Upstream exceptions are not turned into states; they leave this call.
        upstream.collect(FinanceViewModelWireSpoolsSuccessCollector(collector))
    }
}
