/*
 * Emits one empty invoice list to the given collector, then returns.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

class ObserveInvoicesInitialEmit {
    suspend operator fun invoke(collector: FlowCollector<List<InvoiceRecord>>) {
        collector.emit(emptyList())
    }
}
