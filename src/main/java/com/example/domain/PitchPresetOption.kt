package com.example.domain

/**
 * A coil-pitch button: label with the slot notation (1-n), the fraction's own label and the
 * span in slots it stands for.
 */
data class PitchPresetOption(
    val label: String,
    val fractionLabel: String,
    val actualSpanSlots: Int
)
