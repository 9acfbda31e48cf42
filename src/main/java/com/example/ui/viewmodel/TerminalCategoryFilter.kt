/*
 * Lists terminal category filter choices, each paired with a display label.
 */
package com.example.ui.viewmodel

enum class TerminalCategoryFilter(val labelFa: String) {
    ALL("همه مدل‌ها"),
    THREE_PHASE_SINGLE("سه‌فاز تک‌دور"),
    DAHLANDER_MULTISPEED("دالاندر و چنددور"),
    SINGLE_PHASE_PUMP("تک‌فاز و پمپ")
}
