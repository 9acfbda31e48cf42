/*
 * Lists the two stator drawing modes, each with a display label.
 */
package com.example.ui.viewmodel

enum class StatorCanvasViewType(val labelFa: String) {
    LINEAR_DEVELOPED("نقشه گسترده شیارها"),
    POLAR_CIRCULAR("نمایش دایره‌ای استاتور")
}
