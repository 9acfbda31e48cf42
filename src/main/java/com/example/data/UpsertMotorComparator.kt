/*
 * Sorts MotorRecord items so the most recently changed come first, for use with any
 * comparator-based sort.
 */
package com.example.data

import com.google.firebase.Timestamp
import kotlin.comparisons.compareValues

// Newest first, by updatedAt falling back to createdAt
class UpsertMotorComparator<T>() : Comparator<T> {
    override fun compare(a: T, b: T): Int = run {
        val b_rec = b as MotorRecord
        // A record with neither timestamp counts as 0L and so sorts after every dated record.
        val b_time = b_rec.updatedAt?.toDate()?.time ?: b_rec.createdAt?.toDate()?.time ?: 0L
        val a_rec = a as MotorRecord
        val a_time = a_rec.updatedAt?.toDate()?.time ?: a_rec.createdAt?.toDate()?.time ?: 0L
        // The arguments are swapped to sort descending: if a is 2000 and b is 1000,
        // compareValues(1000, 2000) is negative, so a comes first.
        compareValues(b_time, a_time)
    }
}
