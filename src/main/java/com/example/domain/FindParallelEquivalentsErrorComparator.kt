/*
 * Sorts WireEquivalentMatch items by absolute errorPercent, so -1.2 ranks ahead of +3.0.
 */
package com.example.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

class FindParallelEquivalentsErrorComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?) = compareValues(kotlin.math.abs((a as WireEquivalentMatch).errorPercent), kotlin.math.abs((b as WireEquivalentMatch).errorPercent))
}
