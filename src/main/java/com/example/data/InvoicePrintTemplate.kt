/*
 * Lists the invoice print and share layouts, each with a Persian label and description, and maps a
 * stored name string back to a layout.
 */
package com.example.data

/**
 * طرح‌های چاپ و اشتراک‌گذاری صورتحساب (فاکتور)
 */
enum class InvoicePrintTemplate(val labelFa: String, val descFa: String) {
    CLASSIC_OFFICIAL("طرح ۱: کلاسیک رسمی", "سربرگ قاب‌دار رسمی + جدول کامل + کادر مهر و امضا"),
    MODERN_MINIMAL("طرح ۲: مدرن صنعتی", "نوار رنگی برند تابان + چیدمان کارت‌محور تمیز"),
    TECHNICAL_WORKSHOP("طرح ۳: فنی سیم‌پیچی", "کادر فروشنده/خریدار عمودی + کادر توضیحات و شماره کارت"),
    COMPACT_RECEIPT("طرح ۴: فیش سریع ۸۰mm", "باریک و خلاصه مناسب چاپگر حرارتی یا ارسال موبایلی"),
    LIANA("طرح ۵: لیانا (رسمی کلاسیک سفید)", "سربرگ سفید + کادر خریدار طوسی + جدول جمع، تخفیف، مالیات، عوارض و قابل پرداخت");

    companion object {
        /**
         * Matching is exact and case-sensitive, so a null, unknown or lowercase key such as
         * "liana" gives TECHNICAL_WORKSHOP rather than the first entry.
         */
        fun fromKey(raw: String?): InvoicePrintTemplate = entries.find { it.name == raw } ?: TECHNICAL_WORKSHOP
    }
}
