/*
 * Orders DueReminderItem values by dueEpochMs ascending, so the soonest due item comes first.
 */
package com.example.domain

class DueReminderDateComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as com.example.domain.DueReminderItem).dueEpochMs, (b as com.example.domain.DueReminderItem).dueEpochMs)
    }
}
