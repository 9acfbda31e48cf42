package com.example.ui.viewmodel

import com.example.data.WireSpoolRecord

// Breaks ties of the previous ordering by remaining grams, smallest first.
internal class WireShortageRemainingComparator<T>(private val previous: Comparator<T>) : Comparator<T> {
    /**
     * The earlier comparator decides first; remaining grams are read only on ties, so the
     * tie-break never reorders unequal deficits.
     */
    override fun compare(a: T, b: T): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) return primary
        val ra = a as WireSpoolRecord
        val rb = b as WireSpoolRecord
        return compareValues(ra.remainingGrams, rb.remainingGrams)
    }
}
