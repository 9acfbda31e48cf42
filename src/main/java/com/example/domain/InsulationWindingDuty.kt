/*
 * Enumerates four winding insulation duties. Each one carries a full Persian description and a
 * shorter Persian label.
 */
package com.example.domain

enum class InsulationWindingDuty(val labelFa: String, val shortFa: String) {
    SINGLE_LAYER("تک‌طبقه استاندارد (بدون عایق میانی)", "تک‌طبقه"),
    TWO_LAYER("دوطبقه هم‌گام/کلافی (دارای عایق میانی)", "دوطبقه"),
    TWO_SPEED_DUAL("دوسرعته دو سیم‌پیچ مجزا در شیار", "دوسرعته"),
    INVERTER_VFD("تغذیه اینورتر / VFD (پیک dV/dt بالا)", "اینورتری VFD"),
}
