/*
 * Reverses the Success wrapping, so a flow of spool states can feed stages that take plain lists.
 */
package com.example.ui.viewmodel

import com.example.data.WireSpoolRecord
import kotlinx.coroutines.flow.FlowCollector

/**
 * Unwraps UI states back into plain lists for downstream stages.
 */
class FinanceViewModelWireSpoolsListCollector<T>(private val collector: FlowCollector<List<WireSpoolRecord>>) : FlowCollector<T> {
    /**
     * Null, any state other than Success, and a Success with null data all become an empty list;
     * Success(listOf(a, b)) emits [a, b].
     */
    override suspend fun emit(value: T) {
        // Data of a successful state, otherwise an empty list
        collector.emit(((value as UiState<*>?).let { if (it is UiState.Success<*>) (it as UiState.Success<List<WireSpoolRecord>?>).data else null } ?: emptyList<WireSpoolRecord>()))
    }
}
