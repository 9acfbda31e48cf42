/*
 * Reduces each upstream list to its element count, so an empty list emits 0 and a null value
 * throws at the cast.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the size of each upstream list; a non-list value throws ClassCastException here.
 */
public class ListSizeCollector<T>(private val collector: FlowCollector<Int>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        return collector.emit((value as List<*>).size)
    }
}
