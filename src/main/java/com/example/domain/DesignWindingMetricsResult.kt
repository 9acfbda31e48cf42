package com.example.domain

import com.example.data.ConductorType

/**
 * Perimeters are in centimetres while total wire length is in metres. Per-phase and enamel weights
 * default to zero when not computed.
 */
data class DesignWindingMetricsResult(
    val analyzedCoilsCount: Int,
    val conductorType: ConductorType,
    val totalWireLengthMeters: Double,
    val minCoilPerimeterCm: Double, // Smallest coil perimeter (cm)
    val avgCoilPerimeterCm: Double, // Average coil perimeter (cm)
    val maxCoilPerimeterCm: Double, // Largest coil perimeter (cm)
    val netWeightGrams: Double,
    val grossWeightGramsWithWaste: Double,
    val suggestedCoilSizeCmLabel: String, // Suggested coil size label
    val engineeringNote: String,
    val perPhaseWeightGrams: Double = 0.0,
    val enamelWeightGrams: Double = 0.0
)
