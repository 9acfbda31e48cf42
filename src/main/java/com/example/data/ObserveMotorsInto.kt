/*
 * Feeds the producer's channel from the local motor stream while a second coroutine merges the
 * user's Firestore motors, ordered newest first, into the local store. Only local emissions are
 * sent; cloud snapshots are merged into the store rather than sent.
 */
package com.example.data

import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

internal suspend fun ProducerScope<List<MotorRecord>>.observeMotorsInto(
    localStore: LocalWorkshopStore,
    repository: MotorRepository,
    userId: String
) {
    val localJob = launch {
        localStore.motorsFlow.collect { motors ->
            send(motors)
        }
    }
    // Snapshot errors are logged and end this collection without failing the producer or the local
    // job.
    val cloudJob = launch {
        repository.motorsCollection(userId)
            .orderBy("updatedAt", Query.Direction.DESCENDING)
            .snapshots()
            .catch { throwable ->
                Log.w("MotorRepository", "Cloud motor sync paused/offline: ${throwable.message}")
            }
            .collect { snapshot ->
                localStore.mergeCloudMotors(
                    snapshot.toObjects(MotorRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
                )
            }
    }
    // Cloud sync only runs while the local stream is being collected.
    localJob.join()
    // Stops the Firestore listener once the local stream finishes.
    cloudJob.cancel()
}
