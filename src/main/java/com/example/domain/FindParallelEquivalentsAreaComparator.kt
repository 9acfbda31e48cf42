/*
 * Sorts StandardWireSpec items by the absolute gap between areaMm2 and perStrandArea, so with a
 * target of 0.5, an area of 0.48 comes before 0.55.
 */
package com.example.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

class FindParallelEquivalentsAreaComparator<T>(val perStrandArea: Double) : Comparator<T> {
    override fun compare(a: T?, b: T?) = compareValues(kotlin.math.abs((a as StandardWireSpec).areaMm2 - perStrandArea), kotlin.math.abs((b as StandardWireSpec).areaMm2 - perStrandArea))
}
