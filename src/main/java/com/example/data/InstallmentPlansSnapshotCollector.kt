/*
 * Converts each cloud query snapshot into plan records and merges them into the local store.
 */
package com.example.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

class InstallmentPlansSnapshotCollector(
    private val localStore: LocalWorkshopStore
) : FlowCollector<QuerySnapshot> {

    override suspend fun emit(value: QuerySnapshot) {
        // ESTIMATE gives pending server timestamps a local estimate rather than null.
        val plans = value.toObjects(
            InstallmentPlanRecord::class.java,
            DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
        )
        localStore.mergeCloudInstallmentPlans(plans)
    }
}
