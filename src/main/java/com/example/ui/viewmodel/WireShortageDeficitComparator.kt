/*
 * Supplies the primary ordering for wire shortage lists.
 */
package com.example.ui.viewmodel

import com.example.data.WireSpoolRecord

// Orders spools by deficit, largest first.
internal class WireShortageDeficitComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val da = a as WireSpoolRecord
        val db = b as WireSpoolRecord
        // Arguments are swapped so larger deficits sort first; for example 300 comes before 120.
        return compareValues(db.deficitGrams, da.deficitGrams)
    }
}
