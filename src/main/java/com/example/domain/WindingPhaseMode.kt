package com.example.domain

/** نوع سیستم سیم‌پیچی */
enum class WindingPhaseMode(val labelFa: String) {
    THREE_PHASE("سه‌فاز استاندارد"),
    SINGLE_PHASE("تک‌فاز (اصلی / کمکی)"),
    /**
     * The 1:2 ratio is specific to this mode; TWO_SPEED_SEPARATE uses independent winding sets.
     */
    DAHLANDER("دوسرعته دالاندر (۱:۲)"),
    /** دو دسته سیم‌پیچ کاملاً مجزا */
    TWO_SPEED_SEPARATE("دوسرعته دو سیم‌پیچ مجزا")
}
