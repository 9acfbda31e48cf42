/*
 * Filters the invoices held by a successful state by optional type and by the calculator's
 * text-query match.
 */
package com.example.ui.viewmodel

import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.domain.FinanceCalculator

internal suspend fun filteredInvoices(
    state: UiState<List<InvoiceRecord>>,
    query: String,
    typeFilter: InvoiceType?,
): List<InvoiceRecord> {
    // Loading or error states yield an empty list, so no invoices are shown.
    val list = (state as? UiState.Success)?.data.orEmpty()
    return list.filter { invoice ->
        (typeFilter == null || invoice.invoiceTypeEnum == typeFilter) &&
            FinanceCalculator.matchesInvoiceQuery(invoice, query)
    }
}
