/*
 * Immutable record pairing a raw spec string with derived area, diameter, gauge, resistance,
 * weight and ampacity values, plus a list of matches.
 */
package com.example.domain

data class ParsedWireResult(
    val rawSpec: String,
    val totalAreaMm2: Double,
    val equivalentSingleDiameterMm: Double,
    val nearestStandardSingleMm: Double,
    val nearestAwg: Int,
    val nearestSwg: Int,
    val copperResistancePerKm: Double,
    val aluminumResistancePerKm: Double,
    val copperWeightGramsPer100m: Double,
    val aluminumWeightGramsPer100m: Double,
    val ampacityAtDensity: Double,
    val equivalents: List<WireEquivalentMatch>
)
