/*
 * Orders CustomerLedgerEntry items by dateEpochMs ascending, earliest first; every element must be
 * a CustomerLedgerEntry.
 */
package com.example.domain

class CustomerLedgerDateComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as com.example.domain.CustomerLedgerEntry).dateEpochMs, (b as com.example.domain.CustomerLedgerEntry).dateEpochMs)
    }
}
