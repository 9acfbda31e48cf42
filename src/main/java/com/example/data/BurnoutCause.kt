/*
 * Lists common causes of motor burnout, each with a display label and advice text. It also
 * converts a set of causes to and from a single string of enum names, and a round trip keeps
 * first-seen order with repeats dropped.
 */
package com.example.data

/**
 * علت‌های پرتکرار سوختن موتور و چک‌لیست تشخیص.
 */
enum class BurnoutCause(
    val labelFa: String,
    val adviceFa: String,
) {
    PHASE_LOSS(
        labelFa = "دوفاز شدن (قطع فاز)",
        adviceFa = "کنتاکتور، فیوزها و رله کنترل فاز تابلو بررسی شود.",
    ),
    MOISTURE(
        labelFa = "رطوبت و آب‌خوردگی",
        adviceFa = "درپوش ترمینال و کاسه‌نمد/سیل آب‌بندی شود و مگرتست کنترل گردد.",
    ),
    LOCKED_ROTOR(
        labelFa = "قفل روتور / گیرپاژ بلبرینگ",
        adviceFa = "بلبرینگ‌ها، سیت شفت و پروانه از نظر گیرکردن بررسی شوند.",
    ),
    OVERLOAD(
        labelFa = "اضافه‌بار مداوم",
        adviceFa = "جریان بیمتال روی آمپر نامی تنظیم و بار مکانیکی کاهش داده شود.",
    ),
    CAPACITOR_SWITCH(
        labelFa = "خرابی خازن یا پلاتین",
        adviceFa = "خازن استارت/دائم تعویض و کنتاکت پلاتین گریز از مرکز سرویس شود.",
    ),
    VOLTAGE_DROP(
        labelFa = "افت یا نوسان شدید ولتاژ",
        adviceFa = "ضخامت کابل تغذیه و افت ولتاژ زیر بار کنترل شود.",
    ),
    INSULATION_AGE(
        labelFa = "پیری و فرسودگی عایق",
        adviceFa = "از کاغذ نومکس و سیم کلاس F/H با دو بار وارنیش حرارتی استفاده شود.",
    ),
    ;

    companion object {
        /**
         * Splits on commas and pipes and trims each piece, then drops blanks and any key that is
         * not an exact, case-sensitive enum name; e.g. "MOISTURE| OVERLOAD,moisture,MOISTURE"
         * yields [MOISTURE, OVERLOAD].
         */
        fun parseKeys(raw: String): List<BurnoutCause> =
            raw.split(",", "|")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .mapNotNull { key -> entries.firstOrNull { it.name == key } }
                .distinct()

        /**
         * Always joins with commas only, in the collection's iteration order after removing
         * repeats; an empty collection gives an empty string.
         */
        fun joinKeys(causes: Collection<BurnoutCause>): String =
            causes.distinct().joinToString(",") { it.name }
    }
}
