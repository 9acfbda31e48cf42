/*
 * Turns each invoice UI state into party balances from FinanceCalculator, and non-success states
 * yield balances built from no invoices.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

public class DebtorsBalanceFlow(
    private val source: Flow<com.example.ui.viewmodel.UiState<List<com.example.data.InvoiceRecord>>>
) : Flow<List<com.example.domain.PartyBalanceEntry>> {
    /**
     * Each collect call collects the source again through a new DebtorsBalanceCollector.
     */
    override suspend fun collect(collector: FlowCollector<List<com.example.domain.PartyBalanceEntry>>) = source.collect(DebtorsBalanceCollector(collector))
}
