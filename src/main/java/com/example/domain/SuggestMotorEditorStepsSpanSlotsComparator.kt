/*
 * Orders StatorCoilElement items ascending by spanSlots; every argument must be a
 * StatorCoilElement.
 */
package com.example.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

class SuggestMotorEditorStepsSpanSlotsComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?) = compareValues((a as StatorCoilElement).spanSlots, (b as StatorCoilElement).spanSlots)
}
