/*
 * Turns each Firestore invoices snapshot into InvoiceRecord objects and hands the whole batch to
 * the local store to merge.
 */
package com.example.data

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

class CloudInvoicesCollector(private val localStore: LocalWorkshopStore) : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        val cloudInvoices = value.toObjects(
            InvoiceRecord::class.java,
            DocumentSnapshot.ServerTimestampBehavior.ESTIMATE
        )
        localStore.mergeCloudInvoices(cloudInvoices)
    }
}
