/*
 * Parses the comma-separated ids stored under notifiedDirectMsgIdsKey in each Preferences snapshot
 * into a set and forwards it downstream; a missing or empty value yields an empty set.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NotifiedIdsCollector<T>(
        private val downstream: FlowCollector<Set<String>>,
        private val workshop: WorkshopPreferences
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            val preferences = value as Preferences
            val raw = preferences[workshop.notifiedDirectMsgIdsKey] ?: ""
            val set = raw.split(",").map { it.trim() }.filter { it.isNotBlank() }.toSet()
            downstream.emit(set)
        }
    }
