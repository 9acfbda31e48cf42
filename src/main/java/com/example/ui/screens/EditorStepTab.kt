package com.example.ui.screens

/** گام‌های ویرایشگر با عنوان و شمارهٔ فارسی. */
enum class EditorStepTab(val titleFa: String, val stepNumFa: String) {
    /**
     * stepNumFa repeats the leading number of titleFa separately.
     */
    RECEPTION_PLATE("۱. پذیرش، مشتری و پلاک", "۱"),
    WINDING_SLOT("۲. سیم‌پیچ و شیار", "۲"),
    PARTS_DIAGNOSIS("۳. قطعات و خرابی", "۳"),
    QA_CUSTOMER("۴. تست QA و یادداشت‌ها", "۴")
}
