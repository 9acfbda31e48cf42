/*
 * Lists insulation classes, each with a code, a display label, a maximum temperature in °C, and
 * liner and varnish text.
 */
package com.example.domain

enum class ThermalInsulationClass(
    val code: String,
    val labelFa: String,
    val maxTempC: Int,
    val baseLinerMaterialFa: String,
    val varnishGradeFa: String
) {
    /**
     * The constants are declared in ascending maxTempC order (130, 155, 180, 220), so ordinal
     * order matches heat rating.
     */
    CLASS_B("B", "کلاس B (۱۳۰°C)", 130, "مایلار / پرشمان (Mylar / Presphan)", "لاک خشک‌شونده پلی‌استر کلاس B"),
    CLASS_F("F", "کلاس F (۱۵۵°C - استاندارد صنعتی)", 155, "سه‌لایه DMD (دکرون-مایلار-دکرون)", "رزین پلی‌استرایمید / اپوکسی کلاس F"),
    CLASS_H("H", "کلاس H (۱۸۰°C - حرارت بالا/اینورتری)", 180, "سه‌لایه NMN (نومکس-مایلار-نومکس)", "رزین سیلیکون / پلی‌آمیدایمید کلاس H"),
    CLASS_C("C", "کلاس C (۲۲۰°C+ - فوق‌صنعتی)", 220, "نومکس خالص / کپتون (Nomex 410 / Kapton)", "رزین سیلیکون فوق‌حرارتی کلاس C")
}
