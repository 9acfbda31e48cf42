/*
 * Holds one cable-sizing outcome: the inputs, the recommended size with its voltage drop, the next
 * larger size's drop, and a verdict.
 */
package com.example.domain

data class SubmersibleCableResult(
    val lengthMeters: Double,
    val currentAmps: Double,
    val isThreePhase: Boolean,
    val recommendedSizeMm2: Double,
    val voltageDropVolts: Double,
    val voltageDropPercent: Double,
    val nextSizeUpMm2: Double,
    val nextSizeDropPercent: Double,
    val isAcceptable: Boolean,
    val note: String
)
