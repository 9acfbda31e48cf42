/*
 * Passes a financial-doc list downstream from a producer; send may suspend until there is room.
 */
package com.example.data

import kotlinx.coroutines.channels.ProducerScope

private suspend fun ProducerScope<List<FinancialDocRecord>>.forwardFinancialDocs(list: List<FinancialDocRecord>) {
    send(list)
}
