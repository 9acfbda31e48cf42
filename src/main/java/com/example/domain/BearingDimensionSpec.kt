/*
 * Immutable record pairing a bearing code with three millimetre dimensions and two text fields.
 */
package com.example.domain

data class BearingDimensionSpec(
    val code: String,
    val idMm: Double,
    val odMm: Double,
    val widthMm: Double,
    val seriesFa: String,
    val commonUseFa: String
)
