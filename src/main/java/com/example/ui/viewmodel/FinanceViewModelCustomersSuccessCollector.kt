/*
 * Sits between an untyped upstream and a typed state collector, forwarding each value as soon as
 * it is cast and holding nothing between emits.
 */
package com.example.ui.viewmodel

import com.example.data.CustomerRecord
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps every upstream list in UiState.Success, so no loading or error state is ever emitted.
 */
public class FinanceViewModelCustomersSuccessCollector<T>(private val collector: FlowCollector<UiState<List<CustomerRecord>>>) : FlowCollector<Any?> {
    /**
     * A null or non-list value throws at the cast, so nothing is emitted for it.
     */
    override suspend fun emit(value: Any?) {
        // The cast is unchecked, so wrong element types surface only when the list is read.
        return collector.emit(UiState.Success(value as List<CustomerRecord>))
    }
}
