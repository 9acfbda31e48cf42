/*
 * Forwards each local installment plan list into this producer's channel through the collector
 * adapter.
 */
package com.example.data

import kotlinx.coroutines.channels.ProducerScope

suspend fun ProducerScope<List<InstallmentPlanRecord>>.collectLocalInstallmentPlans(
    localStore: LocalWorkshopStore
) {
    localStore.installmentPlansFlow.collect(InstallmentPlansLocalCollector(this))
}
