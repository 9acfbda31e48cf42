/*
 * Carries every output of one slot fill calculation: areas in mm², conductor counts, bare and
 * insulated fill percentages, a turn limit, status and advice.
 */
package com.example.domain

data class SlotFillFactorResult(
    val grossSlotAreaMm2: Double,
    val insulationLostAreaMm2: Double,
    val netUsableAreaMm2: Double,
    val singleConductorAreaMm2: Double,
    val conductorsInSlot: Int,
    val totalBareConductorAreaMm2: Double,
    val totalInsulatedConductorAreaMm2: Double,
    val bareFillPercent: Double,
    val insulatedFillPercent: Double,
    val maxRecommendedTurnsAt44Pct: Int,
    val status: SlotFillStatus,
    val engineeringAdvice: String
)
