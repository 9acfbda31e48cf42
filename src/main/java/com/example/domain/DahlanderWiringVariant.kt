/*
 * Lists the Dahlander and series–parallel winding connections, each with a full Persian label, a
 * short label and a terminal summary. Every summary holds two states split by " | ": the slow or
 * series connection first, then the fast or parallel one, over terminals 1U–1W and 2U–2W.
 */
package com.example.domain

/**
 * انواع سیم‌بندی دالاندر با برچسب، نام کوتاه و خلاصه اتصال ترمینال‌ها.
 */
enum class DahlanderWiringVariant(
    val labelFa: String,
    val shortFa: String,
    val terminalSummaryFa: String,
) {
    /**
     * Slow speed in delta, fast in double star; the short label marks it as constant torque.
     */
    DELTA_YY(
        labelFa = "دالاندر مثلث – ستاره دوبل (Δ / YY)",
        shortFa = "Δ / YY (گشتاور ثابت)",
        terminalSummaryFa = "دور کند (مثلث Δ): برق به 1U,1V,1W و پایه‌های 2U,2V,2W آزاد | دور تند (ستاره دوبل YY): پل 1U-1V-1W و برق به 2U,2V,2W",
    ),
    Y_YY(
        labelFa = "دالاندر ستاره – ستاره دوبل (Y / YY)",
        shortFa = "Y / YY (فن و پمپ)",
        terminalSummaryFa = "دور کند (ستاره سری Y): برق به 1U,1V,1W و سرهای انتهایی ستاره داخلی | دور تند (ستاره دوبل YY): پل 1U-1V-1W و برق به 2U,2V,2W",
    ),
    /**
     * Both speeds use a delta; the fast one runs on the second delta with half the poles.
     */
    DELTA_DELTA(
        labelFa = "دالاندر مثلث – مثلث (Δ / Δ)",
        shortFa = "Δ / Δ (مثلث–مثلث)",
        terminalSummaryFa = "دور کند (مثلث اول Δ1): برق به 1U,1V,1W و سرهای 2U,2V,2W باز | دور تند (مثلث دوم Δ2 با قطب نصف): برق به 2U,2V,2W و پل متعادل 1U,1V,1W",
    ),
    Y_DELTA(
        labelFa = "دالاندر ستاره – مثلث (Y / Δ)",
        shortFa = "Y / Δ (راه‌اندازی نرم)",
        terminalSummaryFa = "دور کند (ستاره سری Y): برق به 1U,1V,1W و بستن نقطه ستاره روی 2U-2V-2W | دور تند (مثلث Δ): برق به 2U,2V,2W یا تغییر پل مثلث روی 1U-1V-1W",
    ),
    /**
     * Unlike the speed variants above, the two states here are series and parallel connections
     * rather than slow and fast.
     */
    DELTA_SERIES_PARALLEL(
        labelFa = "مثلث سری – مثلث موازی (Δ سری / ΔΔ موازی)",
        shortFa = "Δ سری / ΔΔ موازی",
        terminalSummaryFa = "حالت سری (Δ1): شاخه‌ها سری به 1U,1V,1W و تپ‌های 2U,2V,2W آزاد | حالت موازی (ΔΔ): سرکلاف‌های میانی 2U-2V-2W تغذیه و رئوس 1U-1V-1W در حلقه موازی بسته می‌شوند",
    ),
    Y_SERIES_PARALLEL(
        labelFa = "ستاره سری – ستاره موازی (Y سری / YY موازی)",
        shortFa = "Y سری / YY موازی",
        terminalSummaryFa = "حالت سری (Y): برق به 1U,1V,1W و تپ‌های 2U,2V,2W آزاد (دو شاخه سری به نقطه ستاره) | حالت موازی (YY): پل 1U-1V-1W و تغذیه روی 2U,2V,2W",
    ),
    /**
     * Mirror of DELTA_YY: double star is the slow state and delta the fast one, labelled constant
     * power.
     */
    YY_DELTA(
        labelFa = "دالاندر ستاره دوبل – مثلث (YY / Δ توان ثابت)",
        shortFa = "YY / Δ (توان ثابت)",
        terminalSummaryFa = "دور کند (ستاره دوبل YY): پل 1U-1V-1W و برق به 2U,2V,2W | دور تند (مثلث Δ): برق به 1U,1V,1W و پایه‌های 2U,2V,2W آزاد",
    ),
}
