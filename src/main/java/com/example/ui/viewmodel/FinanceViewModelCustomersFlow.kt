/*
 * Gives an untyped flow the type of a customer-list state flow. The cast and the wrapping happen
 * per emission in FinanceViewModelCustomersSuccessCollector.
 */
package com.example.ui.viewmodel

import com.example.data.CustomerRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps an untyped flow to success states for customer lists; upstream errors still propagate as
 * exceptions.
 */
public class FinanceViewModelCustomersFlow(private val flow: Flow<*>) : Flow<UiState<List<CustomerRecord>>> {
    override suspend fun collect(collector: FlowCollector<UiState<List<CustomerRecord>>>) {
        // Nothing is checked here, so a non-list emission fails only at the collector's cast.
        flow.collect(FinanceViewModelCustomersSuccessCollector<Any?>(collector))
    }
}
