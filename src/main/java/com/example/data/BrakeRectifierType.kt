/*
 * Lists the brake rectifier options, each with a short Persian label and a Persian summary of how
 * it is supplied, and maps stored key strings back to entries.
 */
package com.example.data

// ─────────────────────────────────────────────────────────────────────────────
// Brake / excitation rectifier type.
// ─────────────────────────────────────────────────────────────────────────────

enum class BrakeRectifierType(val labelFa: String, val summaryFa: String) {
    NONE(
        labelFa = "بدون ترمز / AC مستقیم",
        summaryFa = "بویین ترمز AC مستقیم (بدون پل دیود) یا الکتروموتور غیرترمزدار"
    ),
    /**
     * fromKey matches only the enum name, never these labels.
     */
    HALF_WAVE(
        labelFa = "پل دیود نیم‌موج (۴ یا ۶ سر)",
        summaryFa = "تبدیل ۲۲۰V AC به ~۹۹V DC یا ۳۸۰V AC به ~۱۷۰V DC"
    ),
    FULL_WAVE(
        labelFa = "پل دیود تمام‌موج (Bridge)",
        summaryFa = "تبدیل ۲۲۰V AC به ~۱۹۸V DC — عملکرد سریع‌تر ترمز"
    ),
    EXTERNAL_PANEL(
        labelFa = "تغذیه مجزا از تابلو / اینورتر",
        summaryFa = "فرمان ترمز مستقیم از کنتاکتور کمکی یا رله اینورتر"
    );

    companion object {
        /**
         * Matching is exact and case-sensitive; null or unknown keys resolve to NONE.
         */
        fun fromKey(raw: String?): BrakeRectifierType =
            entries.find { it.name == raw } ?: NONE
    }
}
