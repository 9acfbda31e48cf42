/*
 * Exposes a set of stored ids as a Flow<Set<String>> over the preferences flow;
 * NotifiedIdsCollector does the per-snapshot mapping for each collection.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold flow: each collect subscribes to the source preferences flow anew and maps every snapshot
 * to a string set.
 */
class NotifiedIdsFlow(private val flow: Flow<Preferences>, private val preferences: WorkshopPreferences) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) { flow.collect(NotifiedIdsCollector(collector, preferences)) }
}
