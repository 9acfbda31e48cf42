/*
 * Orders PartyBalanceEntry items by amount descending, since the arguments are swapped, so the
 * largest amounts come first.
 */
package com.example.domain

class PartyBalanceAmountDescComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as com.example.domain.PartyBalanceEntry).amount, (a as com.example.domain.PartyBalanceEntry).amount)
    }
}
