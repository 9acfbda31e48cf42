/*
 * Exposes the notification-permission-asked flag as a Flow<Boolean> over the preferences flow,
 * wrapping each caller's collector in a NotificationPermissionAskedCollector.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: each collect starts its own collection of the source and emits one Boolean per
 * snapshot.
 */
class NotificationPermissionAskedFlow(private val flow: Flow<Preferences>, private val preferences: WorkshopPreferences) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) { flow.collect(NotificationPermissionAskedCollector(collector, preferences)) }
}
