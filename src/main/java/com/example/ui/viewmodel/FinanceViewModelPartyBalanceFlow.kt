/*
 * Turns invoice UI states into party balance lists by routing each collection of sourceFlow
 * through a fresh PartyBalanceCollector.
 */
package com.example.ui.viewmodel

import com.example.data.InvoiceRecord
import com.example.domain.PartyBalanceEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FinanceViewModelPartyBalanceFlow(
    private val sourceFlow: Flow<UiState<List<InvoiceRecord>>>
) : Flow<List<PartyBalanceEntry>> {
    override suspend fun collect(collector: FlowCollector<List<PartyBalanceEntry>>) {
        // Each collector gets its own wrapper, so no state is shared between collectors.
        sourceFlow.collect(PartyBalanceCollector(collector))
    }
}
