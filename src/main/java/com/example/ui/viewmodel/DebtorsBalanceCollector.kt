package com.example.ui.viewmodel

import com.example.domain.FinanceCalculator
import kotlinx.coroutines.flow.FlowCollector

public class DebtorsBalanceCollector<T>(
    private val downstream: FlowCollector<List<com.example.domain.PartyBalanceEntry>>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Non-success states produce balances from an empty list
        val parties: List<com.example.data.InvoiceRecord> = when (value) {
            is UiState.Success<*> -> (value.data as List<com.example.data.InvoiceRecord>?) ?: emptyList()
            else -> emptyList()
        }
        // Runs on every emission, so a null Success or any non-success state still emits balances
        // computed from no invoices.
        downstream.emit(FinanceCalculator.buildPartyBalanceList(parties, true))
    }
}
