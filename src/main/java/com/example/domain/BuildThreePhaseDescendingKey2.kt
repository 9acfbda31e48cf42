/*
 * Compares map entries on Int keys only, so larger keys sort first.
 */
package com.example.domain

import kotlin.comparisons.compareValues

class BuildThreePhaseDescendingKey2<T> : Comparator<Map.Entry<Int, *>> {
    override fun compare(a: Map.Entry<Int, *>, b: Map.Entry<Int, *>): Int {
        return compareValues(b.key, a.key)
    }
}
