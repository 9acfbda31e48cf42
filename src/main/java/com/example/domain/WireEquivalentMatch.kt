/*
 * Holds one candidate wire combination, which the FindParallelEquivalents comparators rank by
 * absolute errorPercent and then by strands.
 */
package com.example.domain

data class WireEquivalentMatch(
    val description: String,
    val strands: Int,
    val diameterMm: Double,
    val secondaryDiameterMm: Double? = null,
    val totalAreaMm2: Double,
    val errorPercent: Double,
    val resistancePerKmCopper: Double
)
