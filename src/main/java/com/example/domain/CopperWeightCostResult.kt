/*
 * Immutable result holding turn and wire lengths, net and waste-inclusive copper grams, and two
 * whole-number costs.
 */
package com.example.domain

data class CopperWeightCostResult(
    val meanTurnLengthCm: Double,
    val totalWireLengthMeters: Double,
    val netCopperGrams: Double,
    val grossCopperGramsWithWaste: Double,
    val copperMaterialCost: Long,
    val totalEstimatedPrice: Long
)
