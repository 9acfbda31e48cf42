/*
 * Forwards each local invoice list into a producer channel, suspending on send until the channel
 * accepts it.
 */
package com.example.data

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class LocalInvoicesCollector(private val producerScope: ProducerScope<List<InvoiceRecord>>) : FlowCollector<List<InvoiceRecord>> {
    override suspend fun emit(value: List<InvoiceRecord>) {
        producerScope.send(value)
    }
}
