/*
 * Groups lists of coil elements by list size for Kotlin Grouping operations.
 */
package com.example.domain

import kotlin.collections.Grouping

class BuildThreePhaseGroupingBySize1(private val source: Iterable<List<StatorCoilElement>>) : Grouping<List<StatorCoilElement>, Int> {
    override fun sourceIterator(): Iterator<List<StatorCoilElement>> = source.iterator()
    /**
     * Empty lists share key zero.
     */
    override fun keyOf(element: List<StatorCoilElement>): Int = element.size
}
