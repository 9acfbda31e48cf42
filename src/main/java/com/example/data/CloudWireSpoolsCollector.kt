/*
 * Turns each Firestore wire-spool snapshot into WireSpoolRecord objects and hands the whole batch
 * to the local store to merge.
 */
package com.example.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

class CloudWireSpoolsCollector(private val localStore: LocalWorkshopStore) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        val cloudSpools = value.toObjects(
            WireSpoolRecord::class.java,
            DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
        )
        localStore.mergeCloudWireSpools(cloudSpools)
    }
}
