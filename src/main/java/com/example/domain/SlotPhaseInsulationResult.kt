package com.example.domain

/**
 * Insulation specification for a motor winding: slot liner, inter-layer, wedge, phase separator,
 * lead sleeving and the related test values.
 */
data class SlotPhaseInsulationResult(
    val thermalClass: ThermalInsulationClass,
    val windingDuty: InsulationWindingDuty,
    val workingVoltageVolts: Double,
    val motorPowerKw: Double,
    val slotLinerThicknessMm: Double,
    val slotLinerSpecFa: String,
    val cuffOverhangMm: Double,
    val paperCutLengthMm: Double,
    val interLayerThicknessMm: Double,
    val interLayerSpecFa: String,
    val wedgeThicknessMm: Double,
    val wedgeMaterialFa: String,
    val phaseSeparatorThicknessMm: Double,
    val phaseSeparatorSpecFa: String,
    val leadSleeveSpecFa: String,
    val hipotTestVoltageVac: Int,
    val meggerMinMohm: Int,
    val engineeringAdvice: String
)
