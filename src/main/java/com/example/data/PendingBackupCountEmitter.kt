/*
 * Emits a single count of zero to the given collector.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

class PendingBackupCountEmitter {
    suspend operator fun invoke(collector: FlowCollector<Int>) {
        collector.emit(0)
    }
}
