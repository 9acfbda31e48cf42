/*
 * Orders WireSpoolRecord items ascending by conductorType, using its natural ordering.
 */
package com.example.data

import kotlin.comparisons.compareValues

class UpsertWireSpoolCompareByComparator<T>() : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as WireSpoolRecord).conductorType, (b as WireSpoolRecord).conductorType)
}
