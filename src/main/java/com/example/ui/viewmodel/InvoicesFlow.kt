/*
 * It emits UiState values over invoice lists, which is the input type DebtorsBalanceFlow accepts,
 * so the two can be chained.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Wraps each emitted invoice list in a UiState.Success.
class InvoicesFlow(
    private val source: Flow<List<com.example.data.InvoiceRecord>>
) : Flow<com.example.ui.viewmodel.UiState<List<com.example.data.InvoiceRecord>>> {
    /**
     * Each collect call wraps the downstream collector in a new InvoicesSuccessCollector and
     * collects the source through it.
     */
    override suspend fun collect(collector: FlowCollector<com.example.ui.viewmodel.UiState<List<com.example.data.InvoiceRecord>>>) = source.collect(InvoicesSuccessCollector(collector))
}
