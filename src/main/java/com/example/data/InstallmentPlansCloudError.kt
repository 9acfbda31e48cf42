/*
 * Logs a warning with the error's message when the cloud plans query fails, and emits nothing
 * downstream.
 */
package com.example.data

import android.util.Log
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<QuerySnapshot>.logCloudPlansError(e: Throwable) {
    Log.w("FinanceRepository", "Cloud plans observe paused/offline: ${e.message}")
}
