/*
 * Holds a three-phase balance check: average, worst deviation percentage, status, health flag and
 * advice.
 */
package com.example.domain

data class ThreePhaseBalanceResult(
    val average: Double,
    val maxDeviationPercent: Double,
    val statusLabel: String,
    val isHealthy: Boolean,
    val advice: String
)
