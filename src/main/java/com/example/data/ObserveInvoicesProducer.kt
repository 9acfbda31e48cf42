package com.example.data

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

class ObserveInvoicesProducer(
    private val localStore: LocalWorkshopStore,
    private val repository: FinanceRepository,
    private val userId: String
) {
    suspend operator fun invoke(scope: ProducerScope<List<InvoiceRecord>>) {
        // Both jobs are children of the producer scope, so closing the channel cancels them.
        val localJob = scope.launch {
            LocalInvoicesJob(localStore, scope).invoke(this)
        }

        val cloudJob = scope.launch {
            CloudInvoicesJob(repository, userId, localStore).invoke(this)
        }

        // Cloud sync only runs as long as the local flow is being collected.
        localJob.join()
        // Stops the cloud listener once local collection ends, so it never outlives it.
        cloudJob.cancel()
    }
}
