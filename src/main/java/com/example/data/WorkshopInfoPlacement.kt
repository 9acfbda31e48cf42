/*
 * Choices for where workshop details appear on an invoice, each with a Persian label and
 * description for display, plus a lookup from a stored enum name.
 */
package com.example.data

// ─── نمایش اطلاعات کارگاه روی فاکتور ────────────────────────────────
enum class WorkshopInfoPlacement(
    val labelFa: String,
    val descFa: String
) {
    FIXED_BOTTOM_FOOTER(
        labelFa = "پایین صفحه دقیقاً ثابت (ثابت و فیکس)",
        descFa = "نمای باز در بالا و ثبت آدرس، تلفن، کارت و شبا به صورت ثابت در پایین صفحه"
    ),
    TOP_BOX(
        labelFa = "بالای فاکتور (زیر سربرگ)",
        descFa = "کادر مشخصات کارگاه در بخش بالای جدول فاکتور"
    ),
    BOTH(
        labelFa = "سربرگ بالا + نوار آدرس ثابت پایین",
        descFa = "نمایش خلاصه در بالا و آدرس/حساب کامل ثابت در پایین صفحه"
    );

    /**
     * Matching is exact and case-sensitive on the constant name, so null or differently cased keys
     * also fall back.
     */
    companion object {
        // کلید ناشناخته → FIXED_BOTTOM_FOOTER
        fun fromKey(raw: String?): WorkshopInfoPlacement =
            entries.firstOrNull { it.name == raw } ?: FIXED_BOTTOM_FOOTER
    }
}
