/*
 * Sorts customers newest first by update time, then creation time, else 0L.
 */
package com.example.data

internal val CustomerRecordNewestFirst = compareByDescending<CustomerRecord> { it.updatedAt?.toDate()?.time ?: it.createdAt?.toDate()?.time ?: 0L }
