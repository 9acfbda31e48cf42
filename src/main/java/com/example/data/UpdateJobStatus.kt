/*
 * Sets a motor's job status in Firestore with a server-side updatedAt, then marks the local record
 * synced.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import kotlinx.coroutines.tasks.await

suspend fun MotorRepository.updateJobStatus(
    reference: DocumentReference,
    status: JobStatus,
    localStore: LocalWorkshopStore,
    motorId: String,
    pushedUpdatedAt: Timestamp
) {
    // Failures are swallowed, so the local record simply stays unsynced.
    runCatching {
        reference.update(mapOf(
            "jobStatus" to status.name,
            "updatedAt" to FieldValue.serverTimestamp()
        )).await()
    }.onSuccess { localStore.markSynced(StoreCollection.MOTORS, motorId, pushedUpdatedAt) }
}
