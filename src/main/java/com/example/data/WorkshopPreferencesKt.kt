/*
 * Declares a process-wide preferences DataStore, stored under the name workshop_prefs, reachable
 * from any Context.
 */
@file:JvmName("WorkshopPreferencesKt")

package com.example.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate keeps a single instance for this name, so every Context reads and writes the same
 * store.
 */
internal val Context.workshopDataStore: DataStore<Preferences> by preferencesDataStore(name = "workshop_prefs")
