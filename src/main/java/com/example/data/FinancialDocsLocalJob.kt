/*
 * Forwards every local financial-docs list into the producer's channel until that flow ends.
 */
package com.example.data

import kotlinx.coroutines.channels.ProducerScope

suspend fun ProducerScope<List<FinancialDocRecord>>.collectLocalFinancialDocs(
    localStore: LocalWorkshopStore
) {
    localStore.financialDocsFlow.collect { send(it) }
}
