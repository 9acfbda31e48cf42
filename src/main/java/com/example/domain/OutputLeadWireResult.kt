/*
 * Holds one immutable result record: two currents, a lead count, an insulation flag, sizing
 * numbers and three text labels.
 */
package com.example.domain

/**
 * Data class, so equality and copy cover all eleven fields.
 */
data class OutputLeadWireResult(
    val lineAmps: Double,
    val currentPerLeadAmps: Double,
    val connectedLeadsPerTerminal: Int,
    val siliconeInsulated: Boolean,
    val recommendedCrossSectionMm2: Double,
    val nextSafeCrossSectionMm2: Double,
    val equivalentLeadDiameterMm: Double,
    val ratedAmpacityPerLead: Double,
    val recommendedSpecLabel: String,
    val insulationNote: String,
    val terminalAdvice: String
)
