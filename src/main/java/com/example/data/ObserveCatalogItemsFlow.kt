package com.example.data

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

internal suspend fun ProducerScope<List<CatalogItemRecord>>.observeCatalogItemsFlow(
    repository: FinanceRepository,
    userId: String,
    localStore: LocalWorkshopStore
) {
    val localJob = launch { forwardLocalCatalog(localStore) }
    // The cloud watcher writes into the local store, and those writes reach the channel through
    // the local job.
    val cloudJob = launch { watchCloudCatalog(repository, userId, localStore) }

    // The cloud sync only runs while the local stream is being forwarded.
    localJob.join()
    // Cancelling stops the snapshot listener once local forwarding has ended.
    cloudJob.cancel()
}
