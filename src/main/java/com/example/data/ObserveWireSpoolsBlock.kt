package com.example.data

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

/**
 * Live stream of wire-spool rows: emits from the local store while a Firestore
 * listener keeps the local store up to date.
 */
class ObserveWireSpoolsBlock(
    private val localStore: LocalWorkshopStore,
    private val repository: FinanceRepository,
    private val userId: String,
) {
    suspend operator fun invoke(producer: ProducerScope<List<WireSpoolRecord>>) {
        // Local stream feeds the channel.
        val localJob = producer.launch { LocalJobBlock(localStore, producer).run() }

        // Firestore mirror; stopped once the local stream ends.
        val cloudJob = producer.launch {
            CloudJobBlock(repository, userId, localStore).run()
        }

        // The local stream is what consumers see, so its end decides the lifetime.
        localJob.join()
        // Without this, the Firestore listener would keep the producer scope alive after the local
        // stream ends.
        cloudJob.cancel()
    }
}
