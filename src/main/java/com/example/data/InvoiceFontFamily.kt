package com.example.data

import com.example.R

/**
 * فونت‌های فارسی برای صورتحساب‌های پیگیری سفارش (فاکتورهای رسمی).
 */
enum class InvoiceFontFamily(val labelFa: String, val fontResId: Int) {
    VAZIRMATN("وزیرمتن (مدرن و خوانا)", R.font.vazirmatn),
    CAIRO("کایرو (صنعتی)", R.font.cairo),
    NOTO_NASKH("نسخ عربی (اداری رسمی)", R.font.noto_naskh_arabic),
    AMIRI("امیری (کلاسیک)", R.font.amiri),
    LALEZAR("لاله‌زار (ضخیم و شاخص)", R.font.lalezar);

    companion object {
        /**
         * تبدیل کلید ذخیره‌شده در پایگاه داده به Enum تایپ‌سیف‌شده. 
         * در صورت یافت نشدن کلید معتبر، از فونت پیش‌فرض VAZIRMATN استفاده می‌گردد.
         */
        fun fromKey(raw: String?): InvoiceFontFamily {
            // Keys match the enum name exactly and case-sensitively. A null or unknown key yields
            // VAZIRMATN, so renaming an entry makes its stored keys load as VAZIRMATN.
            return entries.find { it.name == raw } ?: VAZIRMATN
        }
    }
}
