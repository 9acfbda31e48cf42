/*
 * Feeds each state of the upstream through FinanceViewModelWireSpoolsListCollector, emitting one
 * list per state; every collect call starts a new collection of the upstream.
 */
package com.example.ui.viewmodel

import com.example.data.WireSpoolRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter whose output is always a non-null list, never a state.
 */
class FinanceViewModelWireSpoolsListFlow(private val upstream: Flow<UiState<List<WireSpoolRecord>>>) : Flow<List<WireSpoolRecord>> {
    override suspend fun collect(collector: FlowCollector<List<WireSpoolRecord>>) {
        upstream.collect(FinanceViewModelWireSpoolsListCollector(collector))
    }
}
