/*
 * Adapts subscription observations to plain subscriptions for the downstream collector, emitting a
 * default UserSubscription when an observation carries none.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

internal class SubscriptionMapCollector(
    private val collector: FlowCollector<UserSubscription>
) : FlowCollector<CommercialRepository.SubscriptionObservation> {
        override suspend fun emit(value: CommercialRepository.SubscriptionObservation) {
            collector.emit(value.subscription ?: UserSubscription())
        }
    }
