/*
 * Enumerates the two supported slot shapes, each with a display label.
 */
package com.example.domain

enum class SlotShape(val labelFa: String) {
    RECTANGULAR("مستطیلی / استاندارد"),
    TRAPEZOIDAL("ذوزنقه‌ای (بالا و پایین متفاوت)")
}
