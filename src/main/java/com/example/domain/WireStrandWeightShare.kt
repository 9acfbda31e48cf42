/*
 * Holds one strand diameter's count, area fraction and weight in grams.
 */
package com.example.domain

data class WireStrandWeightShare(
    val diameterMm: Double,
    val strandCount: Double,
    val areaFraction: Double,
    val weightGrams: Long
)
