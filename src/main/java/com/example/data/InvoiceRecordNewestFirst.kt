/*
 * Sorts invoices newest first by update time, falling back to issueEpochMs when unset.
 */
package com.example.data

internal val InvoiceRecordNewestFirst = compareByDescending<InvoiceRecord> { it.updatedAt?.toDate()?.time ?: it.issueEpochMs }
