/*
 * Pushes an offline snapshot's pending changes to Firestore, one collection at a time.
 * backupAllToCloud runs the shared helper for seven collections in a fixed order, giving each its
 * dirty and deleted id sets, its items, and lambdas that read an id and timestamp and build the
 * stored map. The helper writes or deletes each document, awaits the call, marks the id synced in
 * the local store, then bumps a counter shared across all collections.
 */
package com.example.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.tasks.await

/** Backs up one collection: upserts the dirty docs and deletes the removed ones. */
private suspend inline fun <T> FinanceRepository.backupCollection(
    dirty: Set<String>,
    deleted: Set<String>,
    all: List<T>,
    idOf: (T) -> String?,
    updatedAtOf: (T) -> Timestamp?,
    collection: StoreCollection,
    ref: CollectionReference,
    creationMap: (T) -> Map<String, Any?>,
    localStore: LocalWorkshopStore,
    done: Ref.IntRef
) {
    for (id in dirty) {
        // A dirty id with no matching item is skipped: it is neither written, marked synced, nor
        // counted. Each lookup scans the whole list.
        val item = all.firstOrNull { idOf(it) == id } ?: continue
        ref.document(id).set(creationMap(item)).await()
        // Marked synced only after the awaited write returns, so if set throws, this id and every
        // later one stay pending.
        localStore.markSynced(collection, id, updatedAtOf(item))
        // The same counter counts both writes and deletes, e.g. 3 dirty plus 2 deleted adds 5.
        done.element++
    }
    for (id in deleted) {
        ref.document(id).delete().await()
        // Deletions are marked synced without a timestamp.
        localStore.markSynced(collection, id)
        done.element++
    }
}

suspend fun FinanceRepository.backupAllToCloud(
    snap: OfflineSnapshot,
    uid: String,
    localStore: LocalWorkshopStore,
    count: Ref.IntRef
) {
    // A missing map entry becomes an empty set, so that collection does no work. An exception here
    // stops every collection after it.
    backupCollection(
        snap.dirtyIds[StoreCollection.MOTORS.key] ?: emptySet(),
        snap.deletedIds[StoreCollection.MOTORS.key] ?: emptySet(),
        snap.motors, { it.id }, { it.updatedAt }, StoreCollection.MOTORS, motorsCol(uid),
        { it.toCreateMap(uid) }, localStore, count
    )
    backupCollection(
        snap.dirtyIds[StoreCollection.INVOICES.key] ?: emptySet(),
        snap.deletedIds[StoreCollection.INVOICES.key] ?: emptySet(),
        snap.invoices, { it.id }, { it.updatedAt }, StoreCollection.INVOICES, invoicesCol(uid),
        { it.toCreateMap(uid) }, localStore, count
    )
    backupCollection(
        snap.dirtyIds[StoreCollection.FINANCIAL_DOCS.key] ?: emptySet(),
        snap.deletedIds[StoreCollection.FINANCIAL_DOCS.key] ?: emptySet(),
        snap.financialDocs, { it.id }, { it.updatedAt }, StoreCollection.FINANCIAL_DOCS, docsCol(uid),
        { it.toCreateMap(uid) }, localStore, count
    )
    backupCollection(
        snap.dirtyIds[StoreCollection.INSTALLMENT_PLANS.key] ?: emptySet(),
        snap.deletedIds[StoreCollection.INSTALLMENT_PLANS.key] ?: emptySet(),
        snap.installmentPlans, { it.id }, { it.updatedAt }, StoreCollection.INSTALLMENT_PLANS, plansCol(uid),
        { it.toCreateMap(uid) }, localStore, count
    )
    backupCollection(
        snap.dirtyIds[StoreCollection.CATALOG_ITEMS.key] ?: emptySet(),
        snap.deletedIds[StoreCollection.CATALOG_ITEMS.key] ?: emptySet(),
        snap.catalogItems, { it.id }, { it.updatedAt }, StoreCollection.CATALOG_ITEMS, catalogCol(uid),
        { it.toCreateMap(uid) }, localStore, count
    )
    backupCollection(
        snap.dirtyIds[StoreCollection.CUSTOMERS.key] ?: emptySet(),
        snap.deletedIds[StoreCollection.CUSTOMERS.key] ?: emptySet(),
        snap.customers, { it.id }, { it.updatedAt }, StoreCollection.CUSTOMERS, customersCol(uid),
        { it.toCreateMap(uid) }, localStore, count
    )
    backupCollection(
        snap.dirtyIds[StoreCollection.WIRE_SPOOLS.key] ?: emptySet(),
        snap.deletedIds[StoreCollection.WIRE_SPOOLS.key] ?: emptySet(),
        snap.wireSpools, { it.id }, { it.updatedAt }, StoreCollection.WIRE_SPOOLS, wireSpoolsCol(uid),
        { it.toCreateMap(uid) }, localStore, count
    )
}
