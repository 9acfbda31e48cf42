/*
 * Maps each invoice UI state to a party balance list via FinanceCalculator and emits one list
 * downstream per state received.
 */
package com.example.ui.viewmodel

import com.example.data.InvoiceRecord
import com.example.domain.FinanceCalculator
import com.example.domain.PartyBalanceEntry
import kotlinx.coroutines.flow.FlowCollector

class PartyBalanceCollector(
    private val downstream: FlowCollector<List<PartyBalanceEntry>>
) : FlowCollector<UiState<List<InvoiceRecord>>> {

    override suspend fun emit(value: UiState<List<InvoiceRecord>>) {

        // Any state other than Success is treated as having no invoices
        val data: List<InvoiceRecord> =
            (value as? UiState.Success)?.data ?: emptyList()

        // Loading or error states therefore still emit a list, built from an empty invoice list.
        val list = FinanceCalculator.buildPartyBalanceList(
            data,
            false
        )

        downstream.emit(list)
    }
}
