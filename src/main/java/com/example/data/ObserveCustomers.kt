/*
 * Feeds the producer with customer lists read from the local store, while a sibling coroutine
 * merges cloud customer snapshots into that same store. Cloud data therefore reaches consumers
 * only through the local flow. The call suspends until the local collection ends, then stops the
 * cloud sync.
 */
package com.example.data

import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

internal suspend fun ProducerScope<List<CustomerRecord>>.observeCustomers(
    localStore: LocalWorkshopStore,
    repository: FinanceRepository,
    userId: String,
) {
    val localJob = launch {
        localStore.customersFlow.collect { list ->
            send(list)
        }
    }
    // A cloud error is logged and ends only this job, so the local stream keeps emitting.
    val cloudJob = launch {
        repository.customersCol(userId).orderBy("updatedAt", Query.Direction.DESCENDING)
            .snapshots()
            .catch { error -> Log.w("FinanceRepository", "Cloud customers observe paused/offline: ${error.message}") }
            .collect { snapshot ->
                localStore.mergeCloudCustomers(
                    snapshot.toObjects(CustomerRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                )
            }
    }
    // The cloud sync only lives as long as the local stream.
    localJob.join()
    cloudJob.cancel()
}
