/*
 * Emits one empty plan list to the receiving collector, then returns.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<List<InstallmentPlanRecord>>.emitEmptyInstallmentPlans() {
    emit(emptyList())
}
