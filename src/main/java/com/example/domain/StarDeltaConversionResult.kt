/*
 * Holds a star–delta winding conversion result: turns, wire areas, ideal diameter and matching
 * wires.
 */
package com.example.domain

data class StarDeltaConversionResult(
    val fromStarToDelta: Boolean,
    val sourceTurns: Int,
    val targetTurns: Int,
    val sourceAreaMm2: Double,
    val targetAreaMm2: Double,
    val targetIdealDiameterMm: Double,
    val recommendedMatches: List<WireEquivalentMatch>
)
