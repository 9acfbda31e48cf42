/*
 * Turns each emitted offline snapshot into that snapshot's invoice list, unchanged and unsorted.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun invoiceRecordsFlow(flow: Flow<OfflineSnapshot>): Flow<List<InvoiceRecord>> =
    flow.map { it.invoices }
