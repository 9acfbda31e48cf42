/*
 * Logs a warning with the throwable's message for a failed cloud catalog watch.
 */
package com.example.data

import android.util.Log

internal fun logCloudCatalogError(it: Throwable) {
    Log.w("FinanceRepository", "Cloud catalog observe paused/offline: ${it.message}")
}
