/*
 * Holds one mechanical seal's catalogue entry, mostly as free-text Persian fields, plus dimension
 * rows and a visual key. The special note is the only field with a default, an empty string.
 */
package com.example.domain

data class MechanicalSealSpec(
    val code: String,
    val equivalents: String,
    val titleFa: String,
    val category: SealCategory,
    val sealTypeFa: String,
    val shaftSizesMm: String,
    val springTypeFa: String,
    val balancedTypeFa: String,
    val rotationSensitive: Boolean,
    val rotaryFacesFa: String,
    val stationaryFacesFa: String,
    val elastomersFa: String,
    val tempRangeC: String,
    val maxPressureBar: String,
    val maxSpeedMs: String,
    val specialNoteFa: String = "",
    val pumpBrandsFa: String,
    val appsFa: String,
    val installationTipsFa: String,
    val failureDiagnosisFa: String,
    val dimensions: List<SealDimRow>,
    val visualKey: SealVisualKey,
) {
    /**
     * Built again on every read. It puts a Persian prefix before the rotary faces, stationary
     * faces and elastomers, joined by Persian commas, so an empty field still leaves its
     * separator.
     */
    val materialsFa: String get() = "جنس: $rotaryFacesFa ، $stationaryFacesFa ، $elastomersFa"
}
