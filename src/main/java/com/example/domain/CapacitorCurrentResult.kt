/*
 * Immutable result holding current, run capacitance, a start-capacitance range as text, and power
 * in kW and hp.
 */
package com.example.domain

data class CapacitorCurrentResult(
    val nominalCurrentAmps: Double,
    val runCapacitorUf: Double,
    val startCapacitorRangeUf: String,
    val powerKw: Double,
    val powerHp: Double
)
