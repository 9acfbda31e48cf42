/*
 * Deletes a motor's Firestore document and marks the motor synced locally only on success; a
 * failed delete leaves local state unchanged.
 */
package com.example.data

import com.google.firebase.firestore.DocumentReference
import kotlinx.coroutines.tasks.await

internal suspend fun deleteMotorOnCloud(
    ref: DocumentReference,
    localStore: LocalWorkshopStore,
    motorId: String
) {
        runCatching {
            ref.delete().await()
        }.onSuccess {
            localStore.markSynced(StoreCollection.MOTORS, motorId)
        }
}
