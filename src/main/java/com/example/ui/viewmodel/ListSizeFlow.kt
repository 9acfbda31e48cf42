/*
 * Routes the untyped upstream through ListSizeCollector; each collect call restarts the upstream
 * and emits one Int per list it produces.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Exposes an untyped upstream flow as a flow of list sizes, one per emission.
 */
public class ListSizeFlow(private val flow: Flow<*>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(ListSizeCollector<Any?>(collector))
    }
}
