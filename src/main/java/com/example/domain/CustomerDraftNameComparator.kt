/*
 * Orders CustomerRecord items ascending by name; any other element type throws ClassCastException.
 */
package com.example.domain

class CustomerDraftNameComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as com.example.data.CustomerRecord).name, (b as com.example.data.CustomerRecord).name)
    }
}
