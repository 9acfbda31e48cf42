/*
 * Lets a collector of UI states accept raw document lists by forwarding each list inside
 * UiState.Success.
 */
package com.example.ui.viewmodel

import com.example.data.FinancialDocRecord
import kotlinx.coroutines.flow.FlowCollector

class FinancialDocsSuccessCollector(
    private val downstream: FlowCollector<UiState<List<FinancialDocRecord>>>
) : FlowCollector<List<FinancialDocRecord>> {
    override suspend fun emit(value: List<FinancialDocRecord>) {
        downstream.emit(UiState.Success(value))
    }
}
