/*
 * Exposes the stored theme mode as a ThemeMode flow, turning each upstream preferences snapshot
 * into one value through a ThemeModeFlowCollector.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlow(
    private val upstream: Flow<Preferences>,
    private val workshopPreferences: WorkshopPreferences,
) : Flow<ThemeMode> {
    override suspend fun collect(collector: FlowCollector<ThemeMode>) {
        upstream.collect(ThemeModeFlowCollector(collector, workshopPreferences))
    }
}
