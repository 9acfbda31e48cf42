/*
 * Pushes pending motor writes and deletions to the user's Firestore collection, marking each
 * synced locally and counting it in synced.
 */
package com.example.data

import kotlinx.coroutines.tasks.await
import kotlin.jvm.internal.Ref

suspend fun syncPendingMotorsToCloud(
    dirty: Set<String>, deleted: Set<String>,
    snap: OfflineSnapshot,
    repo: MotorRepository, uid: String,
    store: LocalWorkshopStore, synced: Ref.IntRef
) {
    for (id in dirty) {
        // Ids missing from the snapshot are skipped uncounted; a failed await throws and stops the
        // loop.
        snap.motors.find { it.id == id }?.let { m -> repo.motorsCollection(uid).document(id).set(m.toCreateMap(uid)).await(); store.markSynced(StoreCollection.MOTORS, id, m.updatedAt); synced.element++ }
    }
    for (id in deleted) { repo.motorsCollection(uid).document(id).delete().await(); store.markSynced(StoreCollection.MOTORS, id); synced.element++ }
}
