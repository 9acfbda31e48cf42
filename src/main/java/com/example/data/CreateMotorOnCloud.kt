/*
 * Creates a motor's Firestore document from the local copy and records the sync in the local
 * store; any failure goes to the shared error handler.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.tasks.await

internal suspend fun CoroutineScope.createMotorOnCloud(
    ref: DocumentReference,
    localCopy: MotorRecord,
    uid: String,
    localStore: LocalWorkshopStore
) {
    runCatching {
        ref.set(localCopy.toCreateMap(uid)).await()
    }.onSuccess {
        // Stores the written copy's updatedAt with the sync mark.
        localStore.markSynced(StoreCollection.MOTORS, ref.id, localCopy.updatedAt)
    }.onFailure { throwable ->
        handleFirestoreError(throwable as? Exception ?: Exception(throwable), OperationType.CREATE, ref.path)
    }
}
