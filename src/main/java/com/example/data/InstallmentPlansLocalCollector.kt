/*
 * Adapts a producer scope into a flow collector, so each emitted local plan list is sent into that
 * producer's channel; the send suspends while the channel is full.
 */
package com.example.data

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class InstallmentPlansLocalCollector(
    private val scope: ProducerScope<List<InstallmentPlanRecord>>
) : FlowCollector<List<InstallmentPlanRecord>> {

    override suspend fun emit(value: List<InstallmentPlanRecord>) {
        scope.send(value)
    }
}
