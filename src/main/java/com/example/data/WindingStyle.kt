package com.example.data

/**
 * سبک‌های قالب سیم‌پیچی، هر کدام با نام فارسی.
 */
enum class WindingStyle(val labelFa: String) {
    // CONCENTRIC = "کلافی / هم‌مرکز"، LAP = "زنجیره‌ای / هم‌گام"
    CONCENTRIC("کلافی / هم\u200cمرکز"),
    LAP("زنجیره\u200cای / هم\u200cگام"),
    TWO_LAYER("دوطبقه"),
    WAVE("موجی"),
    SPECIAL("خاص / سفارشی");

    /**
     * Keys match the constant name exactly, never labelFa, so renaming a constant silently turns
     * old stored keys into CONCENTRIC.
     */
    companion object {
        // کلید ناشناخته یا null به CONCENTRIC برمی‌گردد
        fun fromKey(raw: String?): WindingStyle =
            entries.firstOrNull { it.name == raw } ?: CONCENTRIC
    }
}
