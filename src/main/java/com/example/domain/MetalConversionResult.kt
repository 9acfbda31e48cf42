/*
 * Immutable record of one copper-aluminum wire conversion: source and ideal target sizes,
 * candidate matches and percentage effects.
 */
package com.example.domain

/**
 * Data-class equality compares all eleven fields.
 */
data class MetalConversionResult(
    val fromCopperToAluminum: Boolean,
    val sourceSpec: String,
    val sourceAreaMm2: Double,
    val sourceEquivalentDiameterMm: Double,
    val targetIdealAreaMm2: Double,
    val targetIdealDiameterMm: Double,
    val recommendedMatches: List<WireEquivalentMatch>,
    val weightMultiplierPercent: Double,
    val resistanceChangePercent: Double,
    val slotFillWarning: Boolean,
    val suggestedTurnAdjustmentNote: String
)
