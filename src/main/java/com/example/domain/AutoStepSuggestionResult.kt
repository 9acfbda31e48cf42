/*
 * Carries one winding step suggestion as immutable values: slot, pole and layer counts, derived
 * pitch figures as Doubles, and text results.
 */
package com.example.domain

import com.example.data.WindingStyle

data class AutoStepSuggestionResult(
    val slots: Int,
    val poles: Int,
    val layers: Int,
    val windingStyle: WindingStyle,
    val isSymmetrical: Boolean,
    val polePitchSlots: Double,
    val coilsPerGroup: Double,
    val recommendedPitchSummary: String,
    val stepPitches: List<String>,
    val diagnosticNote: String
)
