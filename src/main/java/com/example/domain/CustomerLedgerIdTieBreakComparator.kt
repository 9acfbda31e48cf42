/*
 * Applies the primary comparator first; only when it returns zero are CustomerLedgerEntry items
 * compared by id ascending.
 */
package com.example.domain

class CustomerLedgerIdTieBreakComparator<T>(
    private val primary: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val c = primary.compare(a, b)
        if (c != 0) return c
        return compareValues((a as com.example.domain.CustomerLedgerEntry).id, (b as com.example.domain.CustomerLedgerEntry).id)
    }
}
