/*
 * Collects the local store's invoice flow and relays every list into the given producer,
 * suspending until that flow completes or is cancelled.
 */
package com.example.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

class LocalInvoicesJob(
    private val localStore: LocalWorkshopStore,
    private val producerScope: ProducerScope<List<InvoiceRecord>>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        localStore.invoicesFlow.collect(LocalInvoicesCollector(producerScope))
    }
}
