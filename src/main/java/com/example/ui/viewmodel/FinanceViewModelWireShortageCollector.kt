/*
 * Keeps only spools whose isShortage is true and sorts them with the remaining-stock comparator
 * built around the deficit comparator, emitting one new list per upstream list.
 */
package com.example.ui.viewmodel

import com.example.data.WireSpoolRecord
import kotlinx.coroutines.flow.FlowCollector

class FinanceViewModelWireShortageCollector<T>(private val collector: FlowCollector<List<WireSpoolRecord>>) : FlowCollector<T> {
    /**
     * A list without shortages still emits, as an empty list.
     */
    override suspend fun emit(value: T) {
        // Only spools in shortage, largest deficit first, then least remaining stock
        collector.emit((value as List<WireSpoolRecord>).filter { w: WireSpoolRecord -> w.isShortage }.sortedWith(WireShortageRemainingComparator(WireShortageDeficitComparator<WireSpoolRecord>())))
    }
}
