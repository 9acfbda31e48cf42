/*
 * Immutable core estimate: power in kW and hp, flux per pole, whole-number turn counts, current, a
 * wire area and a list of WireEquivalentMatch entries.
 */
package com.example.domain

data class CoreEstimationResult(
    val estimatedPowerKw: Double,
    val estimatedPowerHp: Double,
    val fluxPerPoleMwb: Double,
    val turnsPerPhase: Int,
    val turnsPerCoil: Int,
    val estimatedAmps: Double,
    val suggestedWireAreaMm2: Double,
    val suggestedWireMatches: List<WireEquivalentMatch>
)
