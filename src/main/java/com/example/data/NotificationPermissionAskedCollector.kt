/*
 * Maps each preferences snapshot to the notification-permission-asked flag;
 * NotificationPermissionAskedFlow creates one of these per collection.
 */
package com.example.data

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Receives each preferences snapshot from the source flow and forwards one Boolean per snapshot
 * downstream.
 */
class NotificationPermissionAskedCollector<T>(private val collector: FlowCollector<Boolean>, private val preferences: WorkshopPreferences) : FlowCollector<T> {
    /**
     * No duplicate filtering: downstream gets one value per snapshot, even when the flag is
     * unchanged.
     */
    override suspend fun emit(value: T) {
        // Unchecked cast; any emitted value that is not Preferences throws ClassCastException
        // here.
        val prefs = value as Preferences
        // An absent key emits false, so "never asked" and "no value stored" look the same.
        collector.emit(prefs[preferences.notifPermissionAskedKey] ?: false)
    }
}
