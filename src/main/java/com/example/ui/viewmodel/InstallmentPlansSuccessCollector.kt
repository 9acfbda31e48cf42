/*
 * Forwards each installment plan list to the downstream collector wrapped in UiState.Success; no
 * other state is produced here.
 */
package com.example.ui.viewmodel

import com.example.data.InstallmentPlanRecord
import kotlinx.coroutines.flow.FlowCollector

class InstallmentPlansSuccessCollector(
    private val downstream: FlowCollector<UiState<List<InstallmentPlanRecord>>>
) : FlowCollector<List<InstallmentPlanRecord>> {
    override suspend fun emit(value: List<InstallmentPlanRecord>) {
        downstream.emit(UiState.Success(value))
    }
}
