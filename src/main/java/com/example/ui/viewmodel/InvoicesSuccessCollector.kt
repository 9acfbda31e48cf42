/*
 * Serves as InvoicesFlow's per-collection adapter. Each value is forwarded at once as a Success
 * state, so downstream sees exactly one state per upstream list.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class InvoicesSuccessCollector<T>(
    private val downstream: FlowCollector<com.example.ui.viewmodel.UiState<List<com.example.data.InvoiceRecord>>>
) : FlowCollector<T> {
    /**
     * At runtime the cast checks only that value is a List, because element types are erased.
     */
    override suspend fun emit(value: T) = downstream.emit(com.example.ui.viewmodel.UiState.Success(value as List<com.example.data.InvoiceRecord>))
}
