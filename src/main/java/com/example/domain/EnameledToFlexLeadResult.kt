/*
 * Carries the outcome of sizing flexible leads for enameled winding wire at a terminal: areas,
 * strand counts, ampacity, resistance and text advice. Only nameplateAmpWarning is optional,
 * defaulting to null when not given. As a data class, instances compare equal when every field
 * matches.
 */
package com.example.domain

data class EnameledToFlexLeadResult(
    val enameledWireSpec: String,
    val singleBranchAreaMm2: Double,
    val connectedWindingEndsPerTerminal: Int,
    val totalConnectedEnameledAreaMm2: Double,
    val equivalentSingleDiameterMm: Double,
    val parallelFlexLeadsPerTerminal: Int,
    val siliconeInsulated: Boolean,
    val requiredFlexAreaPerStrandMm2: Double,
    val recommendedStandardFlexMm2: Double,
    val nextStandardFlexMm2: Double,
    val ratedAmpacityPerFlexStrand: Double,
    val totalTerminalAmpacity: Double,
    val copperAreaMatchPercent: Double,
    val flexResistanceOhmPerMeter: Double,
    val recommendedSpecLabel: String,
    val insulationNote: String,
    val wiringAdvice: String,
    val nameplateAmpWarning: String? = null
)
