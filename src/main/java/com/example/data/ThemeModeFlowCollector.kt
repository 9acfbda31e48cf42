/*
 * Converts each snapshot's stored theme key into a ThemeMode and forwards it.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlowCollector(
    private val downstream: FlowCollector<ThemeMode>,
    private val workshopPreferences: WorkshopPreferences,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // The key may be missing, so fromKey receives a nullable value.
        val mode = ThemeMode.fromKey(value[workshopPreferences.themeModeKey])
        downstream.emit(mode)
    }
}
