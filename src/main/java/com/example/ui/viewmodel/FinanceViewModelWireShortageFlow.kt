/*
 * Gives an untyped flow the shortage-list view. Each upstream emission passes through
 * FinanceViewModelWireShortageCollector, which casts, filters and sorts it, so one list leaves per
 * list received.
 */
package com.example.ui.viewmodel

import com.example.data.WireSpoolRecord
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapts an untyped flow into a flow of record lists; each upstream value reaches the collector
 * only through the adapter.
 */
public class FinanceViewModelWireShortageFlow(private val flow: Flow<*>) : Flow<List<WireSpoolRecord>> {
    override suspend fun collect(collector: FlowCollector<List<WireSpoolRecord>>) {
        flow.collect(FinanceViewModelWireShortageCollector<Any?>(collector))
    }
}
