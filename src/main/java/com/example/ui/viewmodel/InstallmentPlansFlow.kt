/*
 * Presents installment plan lists as UiState values, and every list from sourceFlow reaches
 * collectors as Success.
 */
package com.example.ui.viewmodel

import com.example.data.InstallmentPlanRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InstallmentPlansFlow(
    private val sourceFlow: Flow<List<InstallmentPlanRecord>>
) : Flow<UiState<List<InstallmentPlanRecord>>> {
    override suspend fun collect(collector: FlowCollector<UiState<List<InstallmentPlanRecord>>>) {
        // A new wrapper is made for each collector.
        sourceFlow.collect(InstallmentPlansSuccessCollector(collector))
    }
}
