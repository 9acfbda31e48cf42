/*
 * Emits the stored density for every preferences snapshot, falling back to 5.0f when the key is
 * absent.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DensityFlowCollector(
    private val downstream: FlowCollector<Float>,
    private val workshopPreferences: WorkshopPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[workshopPreferences.currentDensityKey] ?: 5.0f)
    }
}
