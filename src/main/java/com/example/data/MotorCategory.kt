/*
 * Defines the fixed set of motor and pump categories, each carrying three display labels and a
 * pump flag. fromKey turns a stored name back into a category and falls back to a default when the
 * name is missing or unknown.
 */
package com.example.data

/**
 * Only SUBMERSIBLE, DRAINAGE and SEWAGE set isPump to true.
 */
enum class MotorCategory(
    val labelFa: String,
    val shortFa: String,
    val subtitleFa: String,
    val isPump: Boolean
) {
    SINGLE_PHASE(
        labelFa = "الکتروموتور تک‌فاز",
        shortFa = "تک‌فاز",
        subtitleFa = "اصلی، کمکی، خازن و پلاتین",
        isPump = false
    ),
    THREE_PHASE(
        labelFa = "الکتروموتور سه‌فاز",
        shortFa = "سه‌فاز",
        subtitleFa = "ستاره، مثلث و دور مختلف",
        isPump = false
    ),
    SPECIAL(
        labelFa = "الکتروموتور خاص",
        shortFa = "الکتروموتور خاص",
        subtitleFa = "دوسرعته، بالابر، ترمزدار، اسلیپ‌رینگ",
        isPump = false
    ),
    SUBMERSIBLE(
        labelFa = "پمپ شناور چاه عمیق",
        shortFa = "شناور",
        subtitleFa = "آب‌خنک / روغنی و سیم نایلونی",
        isPump = true
    ),
    DRAINAGE(
        labelFa = "پمپ کف‌کش",
        shortFa = "کف‌کش",
        subtitleFa = "سیل مکانیکی، کاسه‌نمد و فلوتر",
        isPump = true
    ),
    SEWAGE(
        labelFa = "پمپ لجن‌کش",
        shortFa = "لجن‌کش",
        subtitleFa = "پروانه خردکن / ورتکس و سیم‌پیچ سنگین",
        isPump = true
    ),
    OTHER(
        labelFa = "سایر الکتروموتورها",
        shortFa = "سایر",
        subtitleFa = "الکتروموتورهای صنعتی، متفرقه و خاص غیردسته‌بندی‌شده",
        isPump = false
    );

    companion object {
        /**
         * Matches the exact, case-sensitive constant name, so "SEWAGE" gives SEWAGE, while null,
         * "sewage" or any unknown key gives THREE_PHASE.
         */
        fun fromKey(raw: String?): MotorCategory =
            entries.firstOrNull { it.name == raw } ?: THREE_PHASE
    }
}
