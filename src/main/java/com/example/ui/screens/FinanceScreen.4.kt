/*
 * Builds and parses the finance screen's Shamsi month labels ("monthName year").
 * collectFinanceMonthLabels gathers them from job receive dates and installment due dates, and
 * financeMonthLabelToYearMonth turns one back into a Gregorian YearMonth; both depend on
 * shamsiMonthNames order.
 */
package com.example.ui.screens

import com.example.data.InstallmentRecord
import com.example.domain.PersianDateUtil
import java.time.LocalDate
import java.time.YearMonth

/**
 * subscriptionGatedTabs matches these exact strings, so a renamed tab must change in both lists.
 */
private val tabs = listOf(
    "پیش‌نمایش", "چک‌ها", "اقساط", "تسویه مشتری", "پرداخت تأمین‌کننده",
    "هزینه‌ها", "وضعیت مالی", "فهرست فاکتورها", "تنظیمات فاکتور", "گزارش فروش",
)

/** تب‌هایی که نیاز به اشتراک فعال دارند (داده مالی و عملیات ثبت‌شونده). */
private val subscriptionGatedTabs = setOf(
    "پیش‌نمایش", "چک‌ها", "اقساط", "تسویه مشتری", "پرداخت تأمین‌کننده",
    "هزینه‌ها", "وضعیت مالی", "گزارش فروش",
)

private fun financeMonthLabelToYearMonth(monthLabel: String): YearMonth {
    val parts = monthLabel.split(" ")
    val shamsiMonth = shamsiMonthNames.indexOf(parts.getOrNull(0)) + 1
    // A missing or non-numeric year falls back to the current month. An unknown month name gives
    // indexOf -1, so the month becomes 0.
    val shamsiYear = parts.getOrNull(1)?.toIntOrNull() ?: return YearMonth.now()
    // Converts the 10th day of the Shamsi month. A null result also falls back to YearMonth.now().
    val iso = PersianDateUtil.convertShamsiToGregorian("$shamsiYear/${shamsiMonth.toString().padStart(2, '0')}/10")
    return if (iso != null) YearMonth.from(LocalDate.parse(iso)) else YearMonth.now()
}

private fun collectFinanceMonthLabels(
    jobs: List<com.example.data.RepairJob>,
    installments: List<InstallmentRecord>,
): List<String> {
    // The set keeps one label for a month seen in both jobs and installments.
    val monthsSet = mutableSetOf<String>()
    jobs.forEach { job ->
        val date = PersianDateUtil.parseShamsiDate(job.receiveDateShamsi)
        monthsSet.add("${shamsiMonthNames.getOrElse(date.monthValue - 1) { "" }} ${date.year}")
    }
    installments.forEach { inst ->
        val date = PersianDateUtil.parseShamsiDate(inst.dueDateShamsi)
        monthsSet.add("${shamsiMonthNames.getOrElse(date.monthValue - 1) { "" }} ${date.year}")
    }
    // Sorts newest first: by year, then by month position within the year. An unparsable year
    // counts as 0 and sorts last.
    return monthsSet.sortedWith(compareByDescending<String> {
        val parts = it.split(" ")
        parts[1].toIntOrNull() ?: 0
    }.thenByDescending {
        val parts = it.split(" ")
        shamsiMonthNames.indexOf(parts[0])
    })
}
