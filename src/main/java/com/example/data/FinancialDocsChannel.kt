package com.example.data

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

suspend fun ProducerScope<List<FinancialDocRecord>>.observeFinancialDocs(
    localStore: LocalWorkshopStore,
    repository: FinanceRepository,
    userId: String
) {
    // The cloud job writes into the local store, so its results reach this channel through the
    // local stream.
    val localJob = launch { collectLocalFinancialDocs(localStore) }
    val cloudJob = launch { observeFinancialDocsCloud(repository, userId, localStore) }
    localJob.join()
    // Cloud sync only runs as long as the local stream is being collected
    cloudJob.cancel()
}
