/*
 * Casts each upstream value to a spool list and forwards it as UiState.Success with no buffering;
 * a non-list value throws at the cast.
 */
package com.example.ui.viewmodel

import com.example.data.WireSpoolRecord
import kotlinx.coroutines.flow.FlowCollector

class FinanceViewModelWireSpoolsSuccessCollector<T>(private val collector: FlowCollector<UiState<List<WireSpoolRecord>>>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every upstream value becomes a Success state, so this stage never emits loading or
        // error.
        collector.emit(UiState.Success(value as List<WireSpoolRecord>))
    }
}
