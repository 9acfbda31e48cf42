/*
 * Lists four winding arrangements, each carrying a full and a shorter Persian label, and marks
 * which of them are two-layer.
 */
package com.example.domain

/** Winding arrangement for designer calculations. */
enum class DesignerWindingType(
    val labelFa: String,
    val shortFa: String,
) {
    CONCENTRIC_SINGLE_LAYER("تک‌طبقه کلافی (هم‌مرکز)", "تک‌طبقه کلافی"),
    LAP_SINGLE_LAYER("تک‌طبقه زنجیره‌ای (هم‌گام)", "تک‌طبقه زنجیره‌ای"),
    TWO_LAYER_LAP("دوطبقه زنجیره‌ای / هم‌گام (گام کامل یا کوتاه)", "دوطبقه زنجیره‌ای/هم‌گام"),
    TWO_LAYER_CONCENTRIC("دوطبقه کلافی (متحدالمرکز)", "دوطبقه کلافی"),
    ;

    /**
     * True only for TWO_LAYER_LAP and TWO_LAYER_CONCENTRIC; both single-layer types give false.
     */
    val isTwoLayerType: Boolean
        get() = this == TWO_LAYER_LAP || this == TWO_LAYER_CONCENTRIC
}
