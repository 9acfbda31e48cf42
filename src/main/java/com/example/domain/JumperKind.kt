/*
 * Enumerates seven jumper kinds: three series, two parallel-bus and two tap connections.
 */
package com.example.domain

enum class JumperKind {
    SERIES_END_TO_END,
    SERIES_START_TO_START,
    SERIES_END_TO_START,
    PARALLEL_START_BUS,
    PARALLEL_END_BUS,
    DAHLANDER_TAP,
    MID_VOLTAGE_TAP,
}
