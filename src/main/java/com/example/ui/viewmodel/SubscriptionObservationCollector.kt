/*
 * Turns each subscription observation into the view model's subscription state, letting non-cache
 * values win over cached ones.
 */
package com.example.ui.viewmodel

import com.example.data.CommercialRepository
import kotlinx.coroutines.flow.FlowCollector

/** Maps [CommercialRepository.SubscriptionObservation] into subscription state. */
internal class SubscriptionObservationCollector(
    private val viewModel: CommercialViewModel,
) : FlowCollector<CommercialRepository.SubscriptionObservation> {
    override suspend fun emit(value: CommercialRepository.SubscriptionObservation) {
        when (val sub = value.subscription) {
            null -> {
                // Only a non-cache null clears the state, so a cached null never wipes a known
                // subscription.
                if (!value.isFromCache) viewModel._subscriptionState.value = null
            }
            else ->
                when {
                    !value.isFromCache -> {
                        viewModel._subscriptionState.value = sub
                        viewModel.persistCachedSubscription(sub)
                    }
                    // A cached subscription fills an empty state but never replaces one, e.g. a
                    // non-cache value followed by an older cached one keeps the non-cache value.
                    viewModel._subscriptionState.value == null -> viewModel._subscriptionState.value = sub
                }
        }
    }
}
