/*
 * Maps each preferences snapshot from upstream to this user's cached subscription, or null, as a
 * cold flow.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CachedSubscriptionFlow(
    private val upstream: Flow<Preferences>,
    private val workshopPreferences: WorkshopPreferences,
    private val userId: String,
) : Flow<WorkshopPreferences.CachedSubscription?> {
    override suspend fun collect(
        collector: FlowCollector<WorkshopPreferences.CachedSubscription?>,
    ) {
        // Each collect call wraps its own collector, and nothing is read until a downstream
        // collects.
        upstream.collect(
            CachedSubscriptionFlowCollector(collector, workshopPreferences, userId)
        )
    }
}
