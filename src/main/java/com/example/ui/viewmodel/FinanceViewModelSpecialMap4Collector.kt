package com.example.ui.viewmodel

import com.example.data.CatalogItemRecord
import kotlinx.coroutines.flow.FlowCollector

class FinanceViewModelSpecialMap4Collector<T>(private val collector: FlowCollector<UiState<List<CatalogItemRecord>>>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every upstream catalog list, even an empty one, becomes a Success state.
        collector.emit(UiState.Success(value as List<CatalogItemRecord>))
    }
}
