/*
 * Wraps previous and, only when it reports a tie, puts WireEquivalentMatch items with fewer
 * strands first, for example 2 before 3.
 */
package com.example.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

class FindParallelEquivalentsThenStrandsComparator<T>(val previous: Comparator<T>) : Comparator<T> {
    override fun compare(a: T?, b: T?): Int {
        val previousCompare = previous.compare(a, b)
        return if (previousCompare != 0) previousCompare else compareValues((a as WireEquivalentMatch).strands, (b as WireEquivalentMatch).strands)
    }
}
