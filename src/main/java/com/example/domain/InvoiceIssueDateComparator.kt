package com.example.domain

class InvoiceIssueDateComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Invoices without a positive issue date sort last
        val aTs = (a as com.example.data.InvoiceRecord).issueEpochMs.takeIf { it > 0 } ?: Long.MAX_VALUE
        val bTs = (b as com.example.data.InvoiceRecord).issueEpochMs.takeIf { it > 0 } ?: Long.MAX_VALUE
        return compareValues(aTs, bTs)
    }
}
