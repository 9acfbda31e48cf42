/*
 * Support request categories, each with a title and a subtitle for display, parsed back from a
 * stored enum name.
 */
package com.example.data

enum class SupportCategory(val labelFa: String, val subtitleFa: String) {
    TECHNICAL("مشکلات فنی", "گزارش خطا، اختلال یا مشکل در عملکرد برنامه"),
    GUIDE("راهنمای استفاده", "آموزش امکانات و نحوه کار با بخش‌های مختلف"),
    BILLING("خرید و اشتراک", "پرداخت، فعال‌سازی، تمدید و مشکلات لایسنس"),
    FEEDBACK("پیشنهاد و انتقاد", "ایده‌های شما برای بهتر شدن کلافین");

    companion object {
        /**
         * Unknown, null or differently cased names default to TECHNICAL.
         */
        fun fromKey(raw: String?): SupportCategory =
            entries.firstOrNull { it.name == raw } ?: TECHNICAL
    }
}
