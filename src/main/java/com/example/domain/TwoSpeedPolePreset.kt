/*
 * Pairs low and high pole counts with a label.
 */
package com.example.domain

data class TwoSpeedPolePreset(
    val lowPoles: Int,
    val highPoles: Int,
    val labelFa: String
) {
    /**
     * Integer division: 4 poles gives 1500 and 6 poles gives 1000; zero poles throws
     * ArithmeticException.
     */
    fun getLowRpm(): Int = 6000 / lowPoles
    fun getHighRpm(): Int = 6000 / highPoles
}
