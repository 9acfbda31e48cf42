/*
 * Maps each customer UI state to its list of records, and any non-success state becomes an empty
 * list.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class CustomersListFlow(
    private val source: Flow<com.example.ui.viewmodel.UiState<List<com.example.data.CustomerRecord>>>
) : Flow<List<com.example.data.CustomerRecord>> {
    /**
     * Every collect call collects the source again with a fresh collector.
     */
    override suspend fun collect(collector: FlowCollector<List<com.example.data.CustomerRecord>>) = source.collect(CustomersListCollector(collector))
}
