/*
 * Lists the ways a phase's coil groups can be joined, each with a long Persian label, a short
 * Persian label and the parallel path count a.
 */
package com.example.domain

// انواع اتصال گروه‌های سیم‌پیچی و تعداد مسیرهای موازی (a)
enum class GroupInterconnection(val labelFa: String, val shortFa: String, val parallelPathsCount: Int) {
    SERIES_ALTERNATING("سری متناوب (ته به ته / سر به سر • a=1)", "سری (ته به ته)", 1),
    SERIES_CONSEQUENT("سری هم‌جهت (ته به سر • a=1)", "سری (ته به سر)", 1),
    /**
     * Both two-path options report a=2, and per their labels they differ only in grouping:
     * contiguous halves here, alternating groups in the next entry.
     */
    PARALLEL_2("۲ مدار موازی پیوسته (نیمه ۱ // نیمه ۲ • a=2)", "۲ موازی پیوسته", 2),
    PARALLEL_2_ALTERNATE("۲ مدار موازی یک‌درمیان (متعادل • a=2)", "۲ موازی یک‌درمیان", 2),
    PARALLEL_3("۳ مدار موازی (مخصوص ۶ و ۱۲ قطب • a=3)", "۳ موازی (a=3)", 3),
    PARALLEL_4("۴ مدار موازی (a=4)", "۴ موازی (a=4)", 4),
    PARALLEL_6("۶ مدار موازی (مخصوص ۶ و ۱۲ قطب • a=6)", "۶ موازی (a=6)", 6),
    PARALLEL_8("۸ مدار موازی (مخصوص ۸ و ۱۶ قطب • a=8)", "۸ موازی (a=8)", 8),
    PARALLEL_12("۱۲ مدار موازی (مخصوص ۱۲ و ۲۴ قطب • a=12)", "۱۲ موازی (a=12)", 12),
    PARALLEL_24("۲۴ مدار موازی (مخصوص ۲۴ قطب • a=24)", "۲۴ موازی (a=24)", 24),
    DUAL_VOLTAGE_TAP("دوولتاژ ۹/۱۲ سر (میان‌انشعاب سری/موازی)", "دوولتاژ (میان‌انشعاب)", 1),
    CONSEQUENT_POLE("سری هم‌قطب دالاندر (با سر وسط 2U/2V/2W)", "دالاندر (هم‌قطب)", 1)
}
