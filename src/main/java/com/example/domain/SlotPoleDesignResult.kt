package com.example.domain

/**
 * Result of a slot/pole winding design calculation, including pitch suggestions.
 */
data class SlotPoleDesignResult(
    val slots: Int,
    val poles: Int,
    val isThreePhase: Boolean,
    val polePitchSlots: Double,
    val coilsPerGroup: Double,
    val electricalAngleDeg: Double,
    val totalSingleLayerCoils: Int,
    val concentricPitchSuggestion: String,
    val twoLayerPitchSuggestion: String,
    val validityNote: String
)
