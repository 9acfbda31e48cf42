/*
 * Lists the motor sort choices, each carrying a display label.
 */
package com.example.ui.viewmodel

enum class MotorSortOption(val labelFa: String) {
    NEWEST("جدیدترین"),
    STATUS_PRIORITY("اولویت تعمیر"),
    POWER_DESC("توان بیشترین"),
    POWER_ASC("توان کمترین")
}
