package com.example.domain

/**
 * Thông số dây chuẩn phục vụ quy đổi (mm, mm², Ω/km, g/km)
 */
data class StandardWireSpec(
    val diameterMm: Double,
    val areaMm2: Double,
    val nearestAwg: Int,
    val nearestSwg: Int,
    val copperResistanceOhmPerKm: Double,
    val copperWeightGramsPerKm: Double
) {
    /**
     * Area in mm² times density in A/mm²; e.g. 2.5 mm² at the default 5.0 gives 12.5 A.
     */
    fun maxAmps(currentDensity: Double = 5.0): Double = areaMm2 * currentDensity
}
