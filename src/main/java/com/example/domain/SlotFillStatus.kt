/*
 * Four slot-fill grades, each with a long Persian label and short badge.
 */
package com.example.domain

enum class SlotFillStatus(val labelFa: String, val badgeFa: String) {
    SPACIOUS("راحت و آزاد (جاگذاری آسان)", "راحت"),
    OPTIMAL("ایده\u200cآل و استاندارد کارگاهی", "استاندارد"),
    TIGHT("سفت / پُرشدگی بالا (نیازمند دقت)", "سفت"),
    OVERFILLED("پُرشدگی بیش از حد! سیم جا نمی\u200cشود", "سرریز")
}
