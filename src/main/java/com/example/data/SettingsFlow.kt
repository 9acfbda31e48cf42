/*
 * Adapts a Preferences flow into a settings flow: each collect subscribes upstream through a new
 * SettingsCollector, turning every snapshot into one settings object.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsFlow(
    private val upstream: Flow<Preferences>,
    private val workshop: WorkshopPreferences
) : Flow<WorkshopInvoiceSettings> {
    override suspend fun collect(collector: FlowCollector<WorkshopInvoiceSettings>) {
        upstream.collect(SettingsCollector(collector, workshop))
    }
}
