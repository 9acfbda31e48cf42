/*
 * Turns each emitted offline snapshot into that snapshot's motor list, unchanged and unsorted.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

fun motorRecordsFlow(flow: Flow<OfflineSnapshot>): Flow<List<MotorRecord>> =
    flow.map { it.motors }
