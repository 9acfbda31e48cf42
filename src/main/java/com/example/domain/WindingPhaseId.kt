package com.example.domain

/**
 * برچسب فاز یک مجموعهٔ سیم‌پیچ.
 * - سه‌فاز استاندارد: U/V/W.
 * - دوسرعته: 2U/2V/2W دور تند.
 * - تک‌فاز: سیم‌پیچ اصلی (M) و کمکی (A).
 */
enum class WindingPhaseId(val labelFa: String, val shortCode: String) {
    U("فاز U", "U"),
    V("فاز V", "V"),
    W("فاز W", "W"),
    /**
     * Constant names cannot start with a digit, so these use a 2 suffix while shortCode keeps the
     * 2U form.
     */
    U2("دور تند 2U", "2U"),
    V2("دور تند 2V", "2V"),
    W2("دور تند 2W", "2W"),
    MAIN("سیم‌پیچ اصلی", "M"),
    AUX("سیم‌پیچ کمکی", "A")
}
