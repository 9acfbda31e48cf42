package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

public class CustomersListCollector<T>(
    private val downstream: FlowCollector<List<com.example.data.CustomerRecord>>
) : FlowCollector<T> {
    /**
     * A Success holding null data also becomes an empty list, so downstream never receives null.
     */
    override suspend fun emit(value: T) {
        // Unwrap the success list; any other state yields an empty list
        val listData = when (value) {
            is UiState.Success<*> -> (value.data as List<com.example.data.CustomerRecord>?) ?: emptyList()
            else -> emptyList<com.example.data.CustomerRecord>()
        }
        downstream.emit(listData)
    }
}
