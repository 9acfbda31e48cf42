/*
 * Describes one stator coil by phase, group, polarity, slot range and span.
 */
package com.example.domain

data class StatorCoilElement(
    val id: Int,
    val phase: WindingPhaseId,
    val groupIndex: Int,
    val polarityPositive: Boolean,
    val startSlot: Int,
    val endSlot: Int,
    val spanSlots: Int,
    val isTwoLayer: Boolean
) {
    /**
     * Example: spanSlots 5 gives pitch text "1-6".
     */
    val pitchText: String get() = "1-${spanSlots + 1}"
}
