/*
 * Orders StatorCoilElement items ascending by spanSlots; each argument is cast, whatever T is.
 */
package com.example.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

class CalculateDesignWindingMetricsSpanSlotsComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?) = compareValues((a as StatorCoilElement).spanSlots, (b as StatorCoilElement).spanSlots)
}
