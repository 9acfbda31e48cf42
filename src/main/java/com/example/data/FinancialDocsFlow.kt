/*
 * Maps each offline snapshot from upstream to its list of financial documents.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FinancialDocsFlow(
    private val flow: Flow<OfflineSnapshot>,
) : Flow<List<FinancialDocRecord>> {
    override suspend fun collect(collector: FlowCollector<List<FinancialDocRecord>>) {
        // Upstream errors reach the collector unchanged.
        flow.collect { collector.emit(it.financialDocs) }
    }
}
