/*
 * Turns each cloud catalog snapshot into catalog records and merges them into the local store.
 */
package com.example.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

internal class CloudCatalogCollector(
    private val localStore: LocalWorkshopStore
) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        // Pending server timestamps are filled with local estimates instead of null.
        val items = value.toObjects(CatalogItemRecord::class.java, DocumentSnapshot.ServerTimestampBehavior.ESTIMATE)
        localStore.mergeCloudCatalogItems(items)
    }
}
