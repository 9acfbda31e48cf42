/*
 * Streams the installment plan list of every offline snapshot the upstream produces.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InstallmentPlansFlow(
    private val flow: Flow<OfflineSnapshot>,
) : Flow<List<InstallmentPlanRecord>> {
    override suspend fun collect(collector: FlowCollector<List<InstallmentPlanRecord>>) {
        // Nothing is cached, so every call to collect starts the upstream again.
        flow.collect { snapshot -> collector.emit(snapshot.installmentPlans) }
    }
}
