/*
 * Logs invoice snapshot-flow errors as a warning; the collector is ignored, so nothing is
 * re-emitted or rethrown.
 */
package com.example.data

import android.util.Log
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

class CloudInvoicesErrorHandler {
    suspend operator fun invoke(collector: FlowCollector<QuerySnapshot>, e: Throwable) {
        Log.w("FinanceRepository", "Cloud invoices observe paused/offline: ${e.message}")
    }
}
