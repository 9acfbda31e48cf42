/*
 * Adapts a flow of catalog lists for the UI layer. Each collect call wraps its collector in a
 * ListSuccessCollector and collects the upstream through it, keeping no state between calls.
 */
package com.example.ui.viewmodel

import com.example.data.CatalogItemRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps an upstream of catalog lists into UI states as a cold flow; nothing runs until collect is
 * called, once per collector.
 */
class FinanceViewModelCatalogItemsFlow(private val upstream: Flow<List<CatalogItemRecord>>) : Flow<UiState<List<CatalogItemRecord>>> {
    override suspend fun collect(collector: FlowCollector<UiState<List<CatalogItemRecord>>>) {
        upstream.collect(ListSuccessCollector(collector))
    }
}
