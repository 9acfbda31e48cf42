package com.example.ui.viewmodel

/** انتخاب نوع دیاگرام نمایش‌داده‌شده. */
enum class DiagramMode(val labelFa: String) {
    /**
     * labelFa holds the display text shown for each diagram mode.
     */
    TERMINAL_WIRING("تخته کلم و سربندی"),
    STATOR_SLOTS("طراحی پیشرفته شیار و کلاف")
}
