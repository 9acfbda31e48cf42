/*
 * Wraps each list from sourceFlow in UiState.Success, so collectors of this flow never receive a
 * loading or error state from it.
 */
package com.example.ui.viewmodel

import com.example.data.FinancialDocRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FinancialDocsFlow(
    private val sourceFlow: Flow<List<FinancialDocRecord>>
) : Flow<UiState<List<FinancialDocRecord>>> {
    override suspend fun collect(collector: FlowCollector<UiState<List<FinancialDocRecord>>>) {
        sourceFlow.collect(FinancialDocsSuccessCollector(collector))
    }
}
