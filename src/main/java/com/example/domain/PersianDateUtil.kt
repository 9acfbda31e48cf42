/*
 * Converts dates between the Gregorian and Jalali calendars using integer arithmetic only, and
 * formats them; it keeps no state. Going out, Calendar splits an epoch time into Gregorian fields,
 * which become a Jalali triple and then zero-padded Latin-digit text; for display, the digits are
 * swapped afterwards. Coming back, stored text is parsed and range-checked, put through the
 * inverse arithmetic and written as an ISO date, which parseShamsiDate turns into a LocalDate, or
 * today on failure.
 */
package com.example.domain

import com.google.firebase.Timestamp
import java.time.LocalDate
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Jalali (Shamsi) dates and Persian digits. Stored dates are "yyyy/MM/dd" with Latin digits, so
 * they sort and compare as text; display text goes through [toPersianDigits].
 */
object PersianDateUtil {

    /**
     * Index i holds the Persian digit for i, so `it - '0'` picks the matching character.
     */
    private const val PERSIAN_DIGITS = "۰۱۲۳۴۵۶۷۸۹"

    /** Replaces the Latin digits 0-9 with ۰-۹ and leaves every other character as it is. */
    fun toPersianDigits(input: String): String =
        input.map { if (it in '0'..'9') PERSIAN_DIGITS[it - '0'] else it }.joinToString("")

    /** Gregorian year, month (1-12) and day to Jalali (year, month, day). */
    fun gregorianToJalali(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
        // Days before each month in a common year; February 29 enters through the leap count in
        // the next lines instead.
        val monthStarts = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        // Counting leap years up to gy2 includes this year's leap day only from March onward.
        val gy2 = if (gm > 2) gy + 1 else gy
        // Worked example for 2024-03-20: days comes to 1094997, the next step gives jy = 1375 with
        // 10227 left, seven steps of 1461 bring jy to 1403 and leave 0, and the result is (1403,
        // 1, 1).
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthStarts[gm - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        // The first six months have 31 days, the next five 30, and Esfand 29 or 30.
        return if (days < 186) Triple(jy, 1 + days / 31, 1 + days % 31)
        else Triple(jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30)
    }

    /** Jalali year, month (1-12) and day to Gregorian (year, month, day). */
    private fun jalaliToGregorian(jy: Int, jm: Int, jd: Int): Triple<Int, Int, Int> {
        val jy2 = jy + 1595
        var days = -355668 + 365 * jy2 + (jy2 / 33) * 8 + (jy2 % 33 + 3) / 4 + jd +
            if (jm < 7) (jm - 1) * 31 else (jm - 7) * 30 + 186
        var gy = 400 * (days / 146097)
        days %= 146097
        if (days > 36524) {
            days--
            gy += 100 * (days / 36524)
            days %= 36524
            if (days >= 365) days++
        }
        gy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            gy += (days - 1) / 365
            days = (days - 1) % 365
        }
        var gd = days + 1
        val leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0
        val monthDays = intArrayOf(31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        var gm = 0
        // Subtracts whole month lengths until gd fits; gm < 12 keeps the index inside the table.
        while (gm < 12 && gd > monthDays[gm]) {
            gd -= monthDays[gm]
            gm++
        }
        return Triple(gy, gm + 1, gd)
    }

    /** The Jalali date of an epoch time in the device's time zone. */
    fun jalaliTripleFromEpoch(epochMs: Long): Triple<Int, Int, Int> {
        // Uses the device's default zone, so one instant can give different dates on devices in
        // different zones.
        val cal = Calendar.getInstance().apply { timeInMillis = epochMs }
        return gregorianToJalali(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
    }

    /** The stored form of a date, e.g. 2024-03-20 gives "1403/01/01" (Latin digits). */
    fun formatShamsiDate(date: Date): String {
        val (jy, jm, jd) = jalaliTripleFromEpoch(date.time)
        // Locale.US keeps Latin digits under any device locale, and the zero padding makes text
        // order match date order.
        return String.format(Locale.US, "%04d/%02d/%02d", jy, jm, jd)
    }

    /** A timestamp for display, in Persian digits; "—" while it is not set yet. */
    fun formatShamsi(timestamp: Timestamp?): String =
        timestamp?.let { toPersianDigits(formatShamsiDate(it.toDate())) } ?: "—"

    /** A stored Shamsi "yyyy/MM/dd" to the Gregorian ISO date "yyyy-MM-dd"; null when it is not one. */
    fun convertShamsiToGregorian(shamsi: String): String? {
        // Parts that are not integers are dropped before the count check, so exactly three numeric
        // parts are needed; "1403/1/5" passes as well.
        val parts = shamsi.trim().split('/').mapNotNull { it.toIntOrNull() }
        if (parts.size != 3) return null
        val (jy, jm, jd) = parts
        // Months 1-6 allow up to 31 days and months 7-12 up to 30; anything else gives null.
        if (jm !in 1..12 || jd !in 1..(if (jm <= 6) 31 else 30)) return null
        val (gy, gm, gd) = jalaliToGregorian(jy, jm, jd)
        return String.format(Locale.US, "%04d-%02d-%02d", gy, gm, gd)
    }

    /** A Shamsi "yyyy/MM/dd" as a Gregorian date; today when the text is not such a date. */
    fun parseShamsiDate(shamsi: String): LocalDate =
        convertShamsiToGregorian(shamsi)?.let(LocalDate::parse) ?: LocalDate.now()
}
