/*
 * Generic counterpart of the typed success collectors: each emitted list reaches downstream
 * wrapped in UiState.Success.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class ListSuccessCollector<T>(
    private val downstream: FlowCollector<UiState<List<T>>>
) : FlowCollector<List<T>> {
    override suspend fun emit(value: List<T>) {
        downstream.emit(UiState.Success(value))
    }
}
