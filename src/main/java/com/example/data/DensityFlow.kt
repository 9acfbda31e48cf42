/*
 * Exposes the stored density setting as a Float flow by wrapping each collector in a
 * DensityFlowCollector.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DensityFlow(
    private val upstream: Flow<Preferences>,
    private val workshopPreferences: WorkshopPreferences,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        // Emissions follow upstream one-to-one.
        upstream.collect(DensityFlowCollector(collector, workshopPreferences))
    }
}
