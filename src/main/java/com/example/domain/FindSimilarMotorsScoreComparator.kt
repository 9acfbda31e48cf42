/*
 * Sorts SimilarMotorMatch items by score, highest first, because b is compared before a.
 */
package com.example.domain

import java.util.Comparator
import kotlin.comparisons.compareValues

class FindSimilarMotorsScoreComparator<T> : Comparator<T> {
    override fun compare(a: T?, b: T?) = compareValues((b as SimilarMotorMatch).score, (a as SimilarMotorMatch).score)
}
