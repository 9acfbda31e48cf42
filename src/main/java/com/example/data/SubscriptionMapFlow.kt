/*
 * A cold flow that maps each source subscription observation to a UserSubscription through
 * SubscriptionMapCollector, collecting the source anew on each collect call.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class SubscriptionMapFlow(
    private val source: Flow<CommercialRepository.SubscriptionObservation>
) : Flow<UserSubscription> {
    override suspend fun collect(collector: FlowCollector<UserSubscription>) {
        source.collect(SubscriptionMapCollector(collector))
    }
}
