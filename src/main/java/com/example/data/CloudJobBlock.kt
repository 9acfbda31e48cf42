package com.example.data

import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.flow.catch

/**
 * Mirrors the user's wire spools from Firestore, newest first, into the local store.
 */
class CloudJobBlock(
    private val repository: FinanceRepository,
    private val userId: String,
    private val localStore: LocalWorkshopStore,
) {
    /**
     * Runs until cancelled; a listener error goes to CloudWireSpoolsErrorHandler, which ends the
     * flow instead of rethrowing to the caller.
     */
    suspend fun run() {
        repository.wireSpoolsCol(userId)
            .orderBy("updatedAt", com.google.firebase.firestore.Query.Direction.DESCENDING)
            .snapshots()
            .catch { CloudWireSpoolsErrorHandler()(this, it) }
            .collect(CloudWireSpoolsCollector(localStore))
    }
}
