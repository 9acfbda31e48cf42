/*
 * Emits a single empty motor list to the collecting flow.
 */
package com.example.data

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<List<MotorRecord>>.emitEmptyMotors() {
    emit(emptyList())
}
