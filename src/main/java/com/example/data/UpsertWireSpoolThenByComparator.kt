/*
 * Keeps the base comparator's result and only breaks its ties, ordering tied WireSpoolRecord items
 * by ascending wireDiameterMm.
 */
package com.example.data

import kotlin.comparisons.compareValues

class UpsertWireSpoolThenByComparator<T>(private val baseComparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val previousCompare = baseComparator.compare(a, b)
        return if (previousCompare != 0) previousCompare else compareValues((a as WireSpoolRecord).wireDiameterMm, (b as WireSpoolRecord).wireDiameterMm)
    }
}
