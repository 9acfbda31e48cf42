/*
 * Pushes every local catalog list into this producer's channel as it arrives.
 */
package com.example.data

import kotlinx.coroutines.channels.ProducerScope

internal suspend fun ProducerScope<List<CatalogItemRecord>>.forwardLocalCatalog(localStore: LocalWorkshopStore) {
    localStore.catalogItemsFlow.collect(LocalCatalogCollector(this))
}
