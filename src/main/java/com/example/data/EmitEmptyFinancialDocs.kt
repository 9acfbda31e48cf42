/*
 * Emits a single empty financial-doc list into the calling collector.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<FinancialDocRecord>>.emitEmptyFinancialDocs() {
    emit(emptyList())
}
