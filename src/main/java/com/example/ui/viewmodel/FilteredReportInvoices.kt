/*
 * Filters a successful invoice state by query, customer and date range, all judged by the
 * calculator's combined filter.
 */
package com.example.ui.viewmodel

import com.example.data.InvoiceRecord
import com.example.domain.FinanceCalculator

internal suspend fun filteredReportInvoices(
    state: UiState<List<InvoiceRecord>>,
    query: String,
    custFilter: String,
    fromDate: String,
    toDate: String,
): List<InvoiceRecord> {
    // Any non-success state gives an empty result.
    val list = (state as? UiState.Success)?.data.orEmpty()
    return list.filter { invoice ->
        FinanceCalculator.matchesInvoiceFilters(invoice, query, custFilter, fromDate, toDate)
    }
}
