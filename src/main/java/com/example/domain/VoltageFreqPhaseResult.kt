/*
 * Bundles a rewind conversion: source and target turns and wire areas, ideal target diameter,
 * combined factor, notes and wire matches.
 */
package com.example.domain

data class VoltageFreqPhaseResult(
    val sourceTurns: Int,
    val targetTurns: Int,
    val sourceAreaMm2: Double,
    val targetAreaMm2: Double,
    val targetIdealDiameterMm: Double,
    val combinedTurnsFactor: Double,
    val expectedSyncRpmChangeNote: String,
    val engineeringAdvice: String,
    val recommendedMatches: List<WireEquivalentMatch>
)
