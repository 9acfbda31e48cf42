/*
 * Subscription tiers, each carrying a full label, a short label and a tagline for display, with
 * parsing from a stored enum name.
 */
package com.example.data

enum class PlanTier(val labelFa: String, val shortLabelFa: String, val taglineFa: String) {
    TRIAL(
        labelFa = "دوره آزمایشی رایگان (۷ روزه)",
        shortLabelFa = "آزمایشی",
        taglineFa = "دسترسی کامل به تمام بخش‌های فنی و مالی برای ارزیابی کارگاهی"
    ),
    TECH(
        labelFa = "پلن فنی و کارگاهی",
        shortLabelFa = "فنی",
        taglineFa = "ثبت نامحدود موتور و پمپ، دیاگرام، انبار سیم، محاسبه‌گر ۳بعدی، QR و PDF"
    ),
    PRO(
        labelFa = "پلن جامع (فنی + حسابداری و فاکتور)",
        shortLabelFa = "جامع PRO",
        taglineFa = "تمامی امکانات فنی + فاکتور ۵ قالبه، چک، اقساط، مشتریان و گزارش مالی"
    );

    companion object {
        /**
         * Matches the enum name exactly and case-sensitively; null, blank or unrecognised input
         * yields TRIAL, so an unreadable stored tier is treated as the trial plan.
         */
        fun fromKey(raw: String?): PlanTier = entries.firstOrNull { it.name == raw } ?: TRIAL
    }
}
