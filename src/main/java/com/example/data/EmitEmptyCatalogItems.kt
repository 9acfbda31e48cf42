/*
 * Emits one empty catalog item list to this collector.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<CatalogItemRecord>>.emitEmptyCatalogItems() {
    emit(emptyList())
}
