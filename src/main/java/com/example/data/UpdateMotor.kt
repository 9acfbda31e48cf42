/*
 * Pushes a local motor copy to Firestore, then records the sync locally or reports the error.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

suspend fun MotorRepository.updateMotor(
    reference: DocumentReference,
    localCopy: MotorRecord,
    uid: String,
    localStore: LocalWorkshopStore,
    record: MotorRecord
) {
    var result = runCatching { reference.update(localCopy.toUpdateMap()).await() }
    // If the update fails, try writing the full document instead
    result.exceptionOrNull()?.let {
        // The second attempt's result replaces the first, so only its error is reported.
        result = runCatching { reference.set(localCopy.toCreateMap(uid)).await() }
    }
    if (result.isSuccess) localStore.markSynced(StoreCollection.MOTORS, record.id, localCopy.updatedAt)
    // Non-Exception throwables are wrapped so handleFirestoreError receives an Exception.
    result.exceptionOrNull()?.let { handleFirestoreError((it as? Exception) ?: Exception(it), OperationType.UPDATE, reference.path) }
}
