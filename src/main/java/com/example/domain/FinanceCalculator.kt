/*
 * Stateless helpers that turn stored invoices, financial documents, installment plans, motor jobs
 * and customers into display text and derived figures keyed to the Shamsi calendar. Amounts are
 * held as Long toman and are scaled to the chosen display unit only when formatted;
 * fromDisplayInput converts typed values back. The schedule, reminder, chart, summary and balance
 * builders each filter the lists they are given and fold them into result objects, and
 * collectUpcomingReminders reuses buildInstallmentSchedule. Every customer-level method selects
 * rows through matchPartyToCustomer and uses docCountsAsSettledCredit to decide which documents
 * reduce what the customer owes.
 */
package com.example.domain

import com.example.data.CheckStatus
import com.example.data.CustomerRecord
import com.example.data.FinancialDocRecord
import com.example.data.FinancialDocType
import com.example.data.InstallmentPlanRecord
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.data.JobStatus
import com.example.data.MotorRecord
import java.text.NumberFormat
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.min

/**
 * Holds no mutable state, so every result depends only on the arguments passed in and on the
 * current clock where a default time is used.
 */
object FinanceCalculator {

    /**
     * Out-of-range months are clamped rather than rejected, so 0 gives the first month name and 13
     * gives the last.
     */
    fun monthNameFa(month: Int): String = persianMonthNames[(month - 1).coerceIn(0, 11)]

    private val persianMonthNames = listOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند",
    )

    /**
     * Three-letter labels used only for the x-axis points of buildAnnualChartSeries.
     */
    private val persianMonthShorts = listOf(
        "فرو", "ارد", "خرد", "تیر", "مرد", "شهر",
        "مهر", "آبا", "آذر", "دی", "بهم", "اسف",
    )

    /**
     * One day in milliseconds; the L suffix keeps the product in Long so that multiples of it used
     * in day-interval arithmetic stay in Long.
     */
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    fun formatToman(amount: Long): String {
        // Formats with US grouping first, for example 1234567 becomes 1,234,567, and only then
        // converts the digits, so the separators are commas.
        val f = NumberFormat.getNumberInstance(Locale.US)
        return PersianDateUtil.toPersianDigits(f.format(amount)) + " تومان"
    }

    /** Stored amounts are always in تومان; this converts to the display unit only. */
    fun toDisplayAmount(amountToman: Long, currency: InvoiceCurrencyUnit = InvoiceCurrencyUnit.TOMAN): Long =
        amountToman * currency.multiplierFromToman

    /** Manual input: user types what they see (تومان or ریال) → stored تومان */
    fun fromDisplayInput(enteredAmount: Long, currency: InvoiceCurrencyUnit = InvoiceCurrencyUnit.TOMAN): Long =
        when (currency) {
            // Toman input is stored as typed, with negative values raised to zero.
            InvoiceCurrencyUnit.TOMAN -> enteredAmount.coerceAtLeast(0L)
            // Divides by ten and adds just under one half before truncating. 16 rial gives 1.6 +
            // 0.4999, which becomes 2, while 15 rial gives 1.9999, which becomes 1. An exact half
            // therefore rounds down, and negative input ends at zero.
            InvoiceCurrencyUnit.RIAL -> ((enteredAmount.toDouble() / 10.0) + 0.4999).toLong().coerceAtLeast(0L)
        }

    /**
     * Same grouping and digit conversion as formatToman, but applied to the scaled value and
     * followed by the unit's own label.
     */
    fun formatCurrency(amountToman: Long, currency: InvoiceCurrencyUnit = InvoiceCurrencyUnit.TOMAN): String {
        val scaled = toDisplayAmount(amountToman, currency)
        val f = NumberFormat.getNumberInstance(Locale.US)
        return PersianDateUtil.toPersianDigits(f.format(scaled)) + " ${currency.labelFa}"
    }

    /**
     * Same as formatCurrency without the unit label, for places that show the label separately.
     */
    fun formatPlainNumber(amountToman: Long, currency: InvoiceCurrencyUnit = InvoiceCurrencyUnit.TOMAN): String {
        val scaled = toDisplayAmount(amountToman, currency)
        val f = NumberFormat.getNumberInstance(Locale.US)
        return PersianDateUtil.toPersianDigits(f.format(scaled))
    }

    /** عدد به حروف فارسی در واحد نمایش (تومان/ریال). */
    fun amountToPersianWords(amountToman: Long, currency: InvoiceCurrencyUnit = InvoiceCurrencyUnit.TOMAN): String {
        // A negative balance is clamped to zero here, so it is spelled out as zero rather than
        // with a sign.
        val value = (currency.multiplierFromToman * amountToman).coerceAtLeast(0L)
        if (value == 0L) return "صفر ${currency.labelFa}"
        return numberToWordsFa(value) + " ${currency.labelFa}"
    }

    /**
     * Splits the number into groups of three digits from the right, spells each non-zero group and
     * appends its scale word, then joins the groups from the largest down with the connector. For
     * example, 1205 gives groups 205 and 1; 205 becomes hundreds word plus ones word, and 1 gets
     * the thousand scale.
     */
    private fun numberToWordsFa(n: Long): String {
        if (n == 0L) return "صفر"
        val ones = arrayOf("", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه")
        val tens = arrayOf("", "ده", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود")
        val teens = arrayOf("ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده")
        val hundreds = arrayOf("", "یکصد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد", "نهصد")

        fun threeDigits(num: Int): String {
            val h = num / 100
            val t = (num % 100) / 10
            val o = num % 10
            val parts = mutableListOf<String>()
            if (h > 0) parts += hundreds[h]
            // A tens digit of 1 selects the single word for 10 through 19 from teens, indexed by
            // the ones digit, instead of combining a tens word and a ones word.
            if (t == 1) {
                parts += teens[o]
            } else {
                if (t > 0) parts += tens[t]
                if (o > 0) parts += ones[o]
            }
            // The parts inside a group are joined with the same connector that later joins the
            // groups.
            return parts.joinToString(" و ")
        }

        val scales = arrayOf("", "هزار", "میلیون", "میلیارد", "تریلیون")
        var scaleIdx = 0
        val groups = mutableListOf<String>()
        var temp = n
        // Stops once the value is used up or the five scale words run out, moving up one scale per
        // 1000 divisor.
        while (temp > 0 && scaleIdx < scales.size) {
            val chunk = (temp % 1000L).toInt()
            // Zero groups are skipped entirely, so 1000005 produces only the million and ones
            // groups with no empty thousand group.
            if (chunk > 0) {
                val word = threeDigits(chunk)
                val scale = scales[scaleIdx]
                groups.add(if (scale.isEmpty()) word else "$word $scale")
            }
            temp /= 1000L
            scaleIdx++
        }
        // Groups were collected smallest first, so they are reversed to read from the largest
        // scale down.
        return groups.reversed().joinToString(" و ")
    }

    fun currentShamsiYearMonth(): Pair<Int, Int> {
        val cal = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1 before converting today's Gregorian date to
        // Jalali.
        val (jy, jm, _) = PersianDateUtil.gregorianToJalali(
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH) + 1,
            cal.get(Calendar.DAY_OF_MONTH),
        )
        return jy to jm
    }

    /** Whole days from a stored Shamsi date "yyyy/MM/dd" to today; 0 for today, a future or an unreadable date. */
    fun daysOfInvoiceAge(shamsiDate: String): Int =
        ChronoUnit.DAYS.between(PersianDateUtil.parseShamsiDate(shamsiDate), LocalDate.now()).toInt().coerceAtLeast(0)

    /**
     * Splits the amount left after the down payment into equal installments spaced intervalDays
     * apart and marks each one as paid, overdue or due within a week relative to nowEpochMs.
     * Passing a fixed nowEpochMs makes the flags reproducible.
     */
    fun buildInstallmentSchedule(
        plan: InstallmentPlanRecord,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): List<InstallmentDueEntry> {
        // Count is forced into 1..60 and the interval to at least one day, so a zero count cannot
        // divide by zero and a zero interval cannot stack all installments on one date.
        val count = plan.installmentCount.coerceIn(1, 60)
        val intervalMs = plan.intervalDays.coerceAtLeast(1) * DAY_MS
        val remainingPrincipal = (plan.totalAmount - plan.downPayment).coerceAtLeast(0L)
        // Integer division leaves a remainder that goes to the last installment. For example,
        // 1,000,000 over 3 gives 333,333, 333,333 and 333,334, so the parts always add back to the
        // principal.
        val baseAmount = remainingPrincipal / count
        val remainder = remainingPrincipal - baseAmount * count
        // A plan without a stored start time is scheduled from nowEpochMs, so its dates move with
        // each call.
        val startMs = if (plan.startEpochMs > 0L) plan.startEpochMs else nowEpochMs

        // Installment i falls i intervals after the start; the first one is due one interval in,
        // not on the start day.
        return (1..count).map { i ->
            val dueMs = startMs + intervalMs * i
            val amount = if (i == count) baseAmount + remainder else baseAmount
            // Payments are assumed to cover installments in order: the first paidInstallments
            // entries count as paid regardless of their dates.
            val paid = i <= plan.paidInstallments
            val overdue = !paid && dueMs < nowEpochMs
            // dueSoon is true only for unpaid, not-yet-overdue entries whose due time is at most
            // seven days after now, so each entry has at most one of the three flags set.
            val dueSoon = !paid && !overdue && dueMs - nowEpochMs <= 7 * DAY_MS
            InstallmentDueEntry(
                index = i,
                dueEpochMs = dueMs,
                dueShamsiDate = PersianDateUtil.formatShamsiDate(Date(dueMs)),
                amount = amount,
                paid = paid,
                overdue = overdue,
                dueSoon = dueSoon,
            )
        }
    }

    /**
     * Gathers pending cheques and the next unpaid installment of each open plan whose due time is
     * no later than windowDays from now, and returns them as one list ordered by due time.
     */
    fun collectUpcomingReminders(
        docs: List<FinancialDocRecord>,
        plans: List<InstallmentPlanRecord>,
        nowEpochMs: Long = System.currentTimeMillis(),
        windowDays: Int = 10,
    ): List<DueReminderItem> {
        // The window has an upper bound only, so items already past due stay in the list and are
        // marked overdue.
        val endMs = nowEpochMs + windowDays * DAY_MS
        val items = mutableListOf<DueReminderItem>()

        // Only pending cheques with a known due time are included; cleared, bounced and other
        // statuses, and cheques with a zero due time, never produce a reminder.
        docs.filter {
            (it.docTypeEnum == FinancialDocType.CHECK_RECEIVED || it.docTypeEnum == FinancialDocType.CHECK_ISSUED) &&
                it.checkStatusEnum == CheckStatus.PENDING &&
                it.dueEpochMs > 0L &&
                it.dueEpochMs <= endMs
        }.forEach { doc ->
            items += DueReminderItem(
                id = "chk_${doc.id}",
                title = buildString {
                    // The title prefix tells a received cheque from a cheque the business issued.
                    if (doc.docTypeEnum == FinancialDocType.CHECK_RECEIVED) {
                        append("سررسید چک مشتری: ")
                    } else {
                        append("سررسید چک شخصی: ")
                    }
                    append(doc.partyName)
                },
                subtitle = "چک ${doc.checkNumber} • ${doc.bankName}",
                dueShamsiDate = doc.dueShamsiDate.ifBlank { PersianDateUtil.formatShamsiDate(Date(doc.dueEpochMs)) },
                dueEpochMs = doc.dueEpochMs,
                amount = doc.amount,
                overdue = doc.dueEpochMs < nowEpochMs,
                isCheck = true,
            )
        }

        // Plans whose remainingCount is zero are skipped before any schedule is built.
        plans.filter { it.remainingCount > 0 }.forEach { plan ->
            val schedule = buildInstallmentSchedule(plan, nowEpochMs)
            // Only the earliest unpaid installment per plan is reported, even if several later
            // ones also fall inside the window.
            schedule.firstOrNull { !it.paid }?.let { next ->
                if (next.dueEpochMs <= endMs) {
                    // The id combines plan id and installment index, so the same plan yields a new
                    // id once the next installment becomes the first unpaid one.
                    items += DueReminderItem(
                        id = "inst_${plan.id}_${next.index}",
                        title = "قسط ${next.index} از ${plan.installmentCount}: ${plan.customerName}",
                        subtitle = plan.title,
                        dueShamsiDate = next.dueShamsiDate,
                        dueEpochMs = next.dueEpochMs,
                        amount = next.amount,
                        overdue = next.overdue,
                        isCheck = false,
                    )
                }
            }
        }

        // Cheques and installments are merged into one timeline ordered by due time, earliest and
        // overdue first.
        return items.sortedBy { it.dueEpochMs }
    }

    /**
     * Always returns twelve points, one per Shamsi month of targetYear, with zero totals for
     * months that have no invoices. Invoice types other than sales and purchase count toward
     * neither series.
     */
    fun buildAnnualChartSeries(
        invoices: List<InvoiceRecord>,
        targetYear: Int,
    ): List<AnnualMonthlyPoint> {
        val yearInvoices = invoices.filter { it.shamsiYear == targetYear }
        return (1..12).map { month ->
            val sales = yearInvoices
                .filter { it.shamsiMonth == month && it.invoiceTypeEnum == InvoiceType.SALES }
                .sumOf { it.totalAmount }
            val purchases = yearInvoices
                .filter { it.shamsiMonth == month && it.invoiceTypeEnum == InvoiceType.PURCHASE }
                .sumOf { it.totalAmount }
            AnnualMonthlyPoint(
                monthIndex = month,
                monthShortFa = persianMonthShorts[month - 1],
                salesTotal = sales,
                purchaseTotal = purchases,
            )
        }
    }

    /**
     * Builds one month's report: sales and purchase counts and totals, sales per day of the month,
     * and money-in and money-out documents split into cash or transfer versus cheques.
     */
    fun buildMonthlySummary(
        invoices: List<InvoiceRecord>,
        docs: List<FinancialDocRecord>,
        targetYear: Int,
        targetMonth: Int,
    ): MonthlyFinanceSummary {
        val monthInvoices = invoices.filter { it.shamsiYear == targetYear && it.shamsiMonth == targetMonth }
        val sales = monthInvoices.filter { it.invoiceTypeEnum == InvoiceType.SALES }
        val purchases = monthInvoices.filter { it.invoiceTypeEnum == InvoiceType.PURCHASE }

        // فروش به تفکیک روز ماه.
        val salesByDay = LongArray(32)
        // Index 0 of salesByDay is never written; days 1..31 map straight to their indexes.
        sales.forEach { inv ->
            val dayMs = inv.issueEpochMs.takeIf { it > 0L }
                ?: inv.createdAt?.toDate()?.time ?: 0L
            // The day comes from the issue time, falling back to the record's creation time. An
            // invoice with neither is booked on day 1, and the clamp keeps any day value inside
            // the array.
            val day = if (dayMs > 0L) {
                PersianDateUtil.jalaliTripleFromEpoch(dayMs).third.coerceIn(1, 31)
            } else 1
            salesByDay[day] += inv.totalAmount
        }
        // Always 31 points, even for months with fewer days; the extra days stay at zero.
        val dailySeries = (1..31).map { DailyMonthPoint(it, salesByDay[it]) }

        // Documents are assigned to a month by creation time. A document with no creation time
        // passes this filter for every month, so it is counted in each summary.
        val monthDocs = docs.filter { doc ->
            val ms = doc.createdAt?.toDate()?.time ?: 0L
            if (ms <= 0L) true else {
                val (jy, jm, _) = PersianDateUtil.jalaliTripleFromEpoch(ms)
                jy == targetYear && jm == targetMonth
            }
        }
        // Installment payments count as money in together with cash and incoming transfers.
        val cashIn = monthDocs.filter {
            it.docTypeEnum == FinancialDocType.CASH_IN ||
                it.docTypeEnum == FinancialDocType.TRANSFER_IN ||
                it.docTypeEnum == FinancialDocType.INSTALLMENT_PAYMENT
        }
        // Cheques are counted whatever their status, so pending and bounced cheques are included
        // in these totals.
        val checksIn = monthDocs.filter { it.docTypeEnum == FinancialDocType.CHECK_RECEIVED }
        val cashOut = monthDocs.filter {
            it.docTypeEnum == FinancialDocType.CASH_OUT || it.docTypeEnum == FinancialDocType.TRANSFER_OUT
        }
        val checksOut = monthDocs.filter { it.docTypeEnum == FinancialDocType.CHECK_ISSUED }

        // Month name followed by the year with its digits converted for display.
        val monthLabel = monthNameFa(targetMonth) + " " + PersianDateUtil.toPersianDigits(targetYear.toString())

        return MonthlyFinanceSummary(
            shamsiYear = targetYear,
            shamsiMonth = targetMonth,
            monthLabelFa = monthLabel,
            dailySeries = dailySeries,
            salesCount = sales.size,
            salesTotal = sales.sumOf { it.totalAmount },
            purchaseCount = purchases.size,
            purchaseTotal = purchases.sumOf { it.totalAmount },
            cashInCount = cashIn.size,
            cashInTotal = cashIn.sumOf { it.amount },
            checkInCount = checksIn.size,
            checkInTotal = checksIn.sumOf { it.amount },
            cashOutCount = cashOut.size,
            cashOutTotal = cashOut.sumOf { it.amount },
            checkOutCount = checksOut.size,
            checkOutTotal = checksOut.sumOf { it.amount },
        )
    }

    /**
     * Groups invoices that still have an unpaid remainder by party and reports each party's share
     * of the grand total, largest first. isDebtors selects sales invoices (what others owe) and
     * false selects purchase invoices (what is owed to them).
     */
    fun buildPartyBalanceList(
        invoices: List<InvoiceRecord>,
        isDebtors: Boolean,
    ): List<PartyBalanceEntry> {
        val invoiceType = if (isDebtors) InvoiceType.SALES else InvoiceType.PURCHASE
        val outstanding = invoices.filter {
            it.invoiceTypeEnum == invoiceType &&
                it.remainingAmount > 0L
        }

        val grouped = outstanding.groupBy {
            // Invoices with a blank party name are pooled under one fixed label instead of forming
            // separate groups.
            it.partyName.ifBlank { "طرف حساب متفرقه" }
        }
        // Raised to at least 1 so the share division never divides by zero. Example: remainders of
        // 300 for one party and 100 for another give 75 and 25 percent.
        val grandTotal = outstanding.sumOf { it.remainingAmount }.coerceAtLeast(1L)

        return grouped.map { (party, list) ->
            val amt = list.sumOf { it.remainingAmount }
            PartyBalanceEntry(
                partyName = party,
                amount = amt,
                sharePercent = (amt.toFloat() / grandTotal.toFloat()) * 100f,
                invoiceCount = list.size,
            )
        }.sortedByDescending { it.amount }
    }

    /**
     * Case-insensitive substring search over the invoice's text fields and then its line-item
     * names. A blank or whitespace-only query matches every invoice.
     */
    fun matchesInvoiceQuery(inv: InvoiceRecord, query: String): Boolean {
        val q = query.trim().lowercase(Locale.ROOT)
        if (q.isEmpty()) return true
        val fields = listOf(
            inv.title, inv.partyName, inv.customerUnit,
            inv.invoiceNumber, inv.itemsSummary, inv.linkedMotorTitle,
        )
        if (fields.any { it.lowercase(Locale.ROOT).contains(q) }) return true
        return inv.items.any { it.name.lowercase(Locale.ROOT).contains(q) }
    }

    /** تاریخ شمسی برای فیلتر — قالب استاندارد YYYY/MM/DD با ارقام لاتین. */
    fun normalizeShamsiDateForCompare(raw: String): String {
        // Digits go through normalizeDigits before parsing, so dates typed with other digit forms
        // compare like Latin ones.
        val t = WindingCalculator.normalizeDigits(raw).trim()
        if (t.isBlank()) return ""
        // Accepts slash, dash or dot separators and silently drops parts that are not numbers.
        val parts = t.split("/", "-", ".").mapNotNull { it.trim().toIntOrNull() }
        // With fewer than three numeric parts the trimmed text is returned unpadded, so such
        // values are compared as raw strings.
        if (parts.size < 3) return t
        // Zero-padding makes plain string order match date order. For example, 1402/3/5 becomes
        // 1402/03/05, which sorts before 1402/11/01.
        val y = parts[0].toString().padStart(4, '0')
        val m = parts[1].coerceIn(1, 12).toString().padStart(2, '0')
        val d = parts[2].coerceIn(1, 31).toString().padStart(2, '0')
        return "$y/$m/$d"
    }

    /**
     * All conditions must hold: the text query, a party-name substring and an inclusive Shamsi
     * date range. An empty filter value disables that condition.
     */
    fun matchesInvoiceFilters(
        inv: InvoiceRecord,
        query: String,
        customerFilter: String = "",
        fromShamsi: String = "",
        toShamsi: String = "",
    ): Boolean {
        if (!matchesInvoiceQuery(inv, query)) return false
        val cf = customerFilter.trim().lowercase(Locale.ROOT)
        if (cf.isNotEmpty() && !inv.partyName.lowercase(Locale.ROOT).contains(cf)) return false
        val invDate = normalizeShamsiDateForCompare(inv.shamsiDate)
        val from = normalizeShamsiDateForCompare(fromShamsi)
        val to = normalizeShamsiDateForCompare(toShamsi)
        // An invoice with no date is never excluded by the date bounds.
        if (from.isNotEmpty() && invDate.isNotBlank() && invDate < from) return false
        if (to.isNotEmpty() && invDate.isNotBlank() && invDate > to) return false
        return true
    }

    /** انطباق طرف حساب فاکتور/سند با سند مشتری — نام یا موبایل. */
    fun matchPartyToCustomer(partyName: String, partyPhone: String, customer: CustomerRecord): Boolean {
        // Two ways to match: exact trimmed names ignoring case, or phone numbers that agree on
        // their digits.
        val p = partyName.trim()
        val c = customer.name.trim()
        val nameOk = p.isNotEmpty() && c.isNotEmpty() && p.equals(c, ignoreCase = true)
        val phoneA = WindingCalculator.normalizeDigits(partyPhone).filter { it.isDigit() }
        val phoneB = WindingCalculator.normalizeDigits(customer.phone).filter { it.isDigit() }
        // Both numbers need at least seven digits. They match when equal or when their last ten
        // digits agree, so 989123456789 and 09123456789 match through 9123456789. An empty phone
        // can therefore never match by phone.
        val phoneOk = phoneA.length >= 7 && phoneB.length >= 7 &&
            (phoneA == phoneB || phoneA.takeLast(10) == phoneB.takeLast(10))
        return nameOk || phoneOk
    }

    /**
     * Settled credits are receipts plus received cheques that were cleared or endorsed; pending
     * and bounced cheques do not reduce the balance.
     */
    private fun docCountsAsSettledCredit(doc: FinancialDocRecord): Boolean =
        when (doc.docTypeEnum) {
            FinancialDocType.CASH_IN,
            FinancialDocType.TRANSFER_IN,
            FinancialDocType.INSTALLMENT_PAYMENT -> true
            FinancialDocType.CHECK_RECEIVED ->
                doc.checkStatusEnum == CheckStatus.CLEARED ||
                    doc.checkStatusEnum == CheckStatus.ENDORSED
            else -> false
        }

    /**
     * Selects the customer's motors, invoices, documents and plans with matchPartyToCustomer and
     * derives totals, cheque counts, net balance, credit-limit usage and the last activity date.
     */
    fun buildCustomerAccountingSummary(
        customer: CustomerRecord,
        motors: List<MotorRecord>,
        invoices: List<InvoiceRecord>,
        docs: List<FinancialDocRecord>,
        plans: List<InstallmentPlanRecord>,
    ): CustomerAccountingSummary {
        val motorRows = motors.filter { matchPartyToCustomer(it.customerName, it.customerPhone, customer) }
        val invRows = invoices.filter { matchPartyToCustomer(it.partyName, it.partyPhone, customer) }
        // Documents pass an empty phone, so they match a customer by name only.
        val docRows = docs.filter { matchPartyToCustomer(it.partyName, "", customer) }
        val planRows = plans.filter { matchPartyToCustomer(it.customerName, it.customerPhone, customer) }

        // Ids of this customer's invoices; documents linked to one of them are treated as already
        // reflected in that invoice's paidAmount.
        val invoiceIds = invRows.map { it.id }.filter { it.isNotBlank() }.toSet()
        val sales = invRows.filter { it.invoiceTypeEnum == InvoiceType.SALES }
        val purchases = invRows.filter { it.invoiceTypeEnum == InvoiceType.PURCHASE }

        val salesTotal = sales.sumOf { it.totalAmount }
        val purchasesTotal = purchases.sumOf { it.totalAmount }
        // Only payments recorded on sales invoices are subtracted; paidAmount on purchase invoices
        // is not used.
        val invoicePaidTotal = sales.sumOf { it.paidAmount }

        // Sums settled receipts and payouts from documents not linked to any of this customer's
        // invoices; the pair holds receipts first and payouts second.
        val unlinkedCredits = docRows.filterNot { doc ->
            doc.linkedInvoiceId.isNotBlank() && doc.linkedInvoiceId in invoiceIds
        }.run {
            val unlinkedRecv = filter { docCountsAsSettledCredit(it) }.sumOf { it.amount }
            val unlinkedPayout = filter {
                it.docTypeEnum == FinancialDocType.CASH_OUT || it.docTypeEnum == FinancialDocType.TRANSFER_OUT
            }.sumOf { it.amount }
            unlinkedRecv to unlinkedPayout
        }

        val pendingChecks = docRows.filter {
            it.docTypeEnum == FinancialDocType.CHECK_RECEIVED && it.checkStatusEnum == CheckStatus.PENDING
        }
        val bouncedChecks = docRows.filter {
            it.docTypeEnum == FinancialDocType.CHECK_RECEIVED && it.checkStatusEnum == CheckStatus.BOUNCED
        }

        // A positive balance means the customer owes. Example: opening 0, sales 1000, paid on
        // invoices 400, purchases 100, unlinked receipts 200 and payouts 50 give 350.
        val accountBalance = customer.openingBalance +
            salesTotal -
            invoicePaidTotal -
            purchasesTotal -
            unlinkedCredits.first +
            unlinkedCredits.second

        // A limit of zero or below means no limit, so overLimit stays false and usage stays 0.
        val limit = customer.creditLimit.coerceAtLeast(0L)
        val overLimit = limit > 0L && accountBalance > limit
        // Usage is the balance as a percent of the limit, capped at 100. A balance of 350 against
        // a limit of 500 gives 70.
        val usage = if (limit <= 0L || accountBalance <= 0L) {
            0f
        } else {
            (accountBalance.toFloat() / limit.toFloat() * 100f).coerceIn(0f, 100f)
        }

        // An invoice's activity time is its issue time, falling back to its update time; a motor
        // uses its update time, then its creation time.
        val latestInv = invRows.maxByOrNull { inv ->
            inv.issueEpochMs.takeIf { it > 0L } ?: inv.updatedAt?.toDate()?.time ?: 0L
        }
        val latestMotor = motorRows.maxByOrNull { motor ->
            motor.updatedAt?.toDate()?.time ?: motor.createdAt?.toDate()?.time ?: 0L
        }
        val invMs = latestInv?.let { inv ->
            inv.issueEpochMs.takeIf { it > 0L } ?: inv.updatedAt?.toDate()?.time ?: 0L
        } ?: 0L
        val motorMs = latestMotor?.let { motor ->
            motor.updatedAt?.toDate()?.time ?: motor.createdAt?.toDate()?.time ?: 0L
        } ?: 0L
        // The latest time across both sources, or 0 when neither has one.
        val bestMs = maxOf(invMs, motorMs)
        val lastShamsi = when {
            // The invoice's stored Shamsi date is preferred when the invoice is at least as recent
            // as the motor and has a non-blank date. Otherwise the best time is formatted, and
            // with no time at all the date is left empty.
            invMs >= motorMs && !latestInv?.shamsiDate.isNullOrBlank() -> latestInv?.shamsiDate.orEmpty()
            bestMs > 0L -> PersianDateUtil.formatShamsiDate(Date(bestMs))
            else -> ""
        }

        return CustomerAccountingSummary(
            customer = customer,
            salesInvoicesCount = sales.size,
            openSalesInvoicesCount = sales.count { it.remainingAmount > 0L },
            totalSalesAmount = salesTotal,
            totalPurchaseAmount = purchasesTotal,
            totalInvoicePaidAmount = invoicePaidTotal,
            unlinkedReceiptsAmount = unlinkedCredits.first,
            pendingChecksCount = pendingChecks.size,
            pendingChecksAmount = pendingChecks.sumOf { it.amount },
            bouncedChecksCount = bouncedChecks.size,
            bouncedChecksAmount = bouncedChecks.sumOf { it.amount },
            remainingInstallmentsDebt = planRows.sumOf { it.remainingDebt },
            motorsCount = motorRows.size,
            activeMotorsCount = motorRows.count { it.statusEnum != JobStatus.DELIVERED },
            netBalance = accountBalance,
            isOverCreditLimit = overLimit,
            creditUsagePercent = usage,
            lastActivityShamsi = lastShamsi,
            lastActivityEpochMs = bestMs,
        )
    }

    /**
     * Builds a dated statement of debits and credits for one customer, then sorts it and fills in
     * a running balance in which positive means the customer owes.
     */
    fun buildCustomerLedgerStatement(
        customer: CustomerRecord,
        invoices: List<InvoiceRecord>,
        docs: List<FinancialDocRecord>,
    ): List<CustomerLedgerEntry> {
        val invRows = invoices.filter { matchPartyToCustomer(it.partyName, it.partyPhone, customer) }
        val docRows = docs.filter { matchPartyToCustomer(it.partyName, "", customer) }
        val invoiceIds = invRows.map { it.id }.filter { it.isNotBlank() }.toSet()
        val rawRows = mutableListOf<CustomerLedgerEntry>()

        // The opening balance becomes a single row: debit when positive, credit for its absolute
        // value when negative. It is omitted at zero.
        if (customer.openingBalance != 0L) {
            // Its date of 0 sorts it ahead of every other row.
            rawRows += CustomerLedgerEntry(
                id = "opening_balance",
                dateEpochMs = 0L,
                shamsiDate = "ابتدای دوره",
                kindLabel = "مانده انتقالی",
                title = if (customer.openingBalance > 0L) "بدهی انتقالی از قبل" else "بستانکاری / پیش‌پرداخت قبلی",
                referenceCode = "-",
                debitAmount = if (customer.openingBalance > 0L) customer.openingBalance else 0L,
                creditAmount = if (customer.openingBalance < 0L) abs(customer.openingBalance) else 0L,
                runningBalance = 0L,
            )
        }

        // Undated invoices get time 1 and undated documents time 2, so after sorting they sit
        // right after the opening row, invoices before documents.
        invRows.forEach { inv ->
            val ms = inv.issueEpochMs.takeIf { it > 0L } ?: inv.createdAt?.toDate()?.time ?: 1L
            val shamsi = inv.shamsiDate.ifBlank { PersianDateUtil.formatShamsiDate(Date(ms)) }
            when (inv.invoiceTypeEnum) {
                InvoiceType.SALES -> {
                    rawRows += CustomerLedgerEntry(
                        id = "inv_${inv.id}",
                        dateEpochMs = ms,
                        shamsiDate = shamsi,
                        kindLabel = "فاکتور فروش",
                        title = inv.title.ifBlank { "فاکتور فروش" },
                        referenceCode = inv.invoiceNumber,
                        debitAmount = inv.totalAmount,
                        creditAmount = 0L,
                        runningBalance = 0L,
                        statusTag = inv.paymentStatusEnum.labelFa,
                    )
                    // Receipts linked to this invoice get their own rows below, so only the part
                    // of paidAmount not covered by them is shown here. This keeps the same payment
                    // from being credited twice.
                    val linkedCredits = docRows
                        .filter { it.linkedInvoiceId == inv.id && docCountsAsSettledCredit(it) }
                        .sumOf { it.amount }
                    // Example: paidAmount 500 with 300 of linked settled receipts leaves 200 for
                    // the embedded payment row; a negative result is treated as none.
                    val embeddedPaid = (inv.paidAmount - linkedCredits).coerceAtLeast(0L)
                    if (embeddedPaid > 0L) {
                        rawRows += CustomerLedgerEntry(
                            id = "inv_paid_${inv.id}",
                            dateEpochMs = ms + 1L,
                            shamsiDate = shamsi,
                            kindLabel = "دریافتی فاکتور",
                            title = "پرداخت مستقیم بابت فاکتور ${inv.invoiceNumber}",
                            referenceCode = inv.invoiceNumber,
                            debitAmount = 0L,
                            creditAmount = embeddedPaid,
                            runningBalance = 0L,
                            statusTag = "ثبت روی فاکتور",
                        )
                    }
                }
                // A purchase from the customer is a credit, reducing what they owe.
                InvoiceType.PURCHASE ->
                    rawRows += CustomerLedgerEntry(
                        id = "pur_${inv.id}",
                        dateEpochMs = ms,
                        shamsiDate = shamsi,
                        kindLabel = "فاکتور خرید",
                        title = inv.title.ifBlank { "خرید کالا / خدمات" },
                        referenceCode = inv.invoiceNumber,
                        debitAmount = 0L,
                        creditAmount = inv.totalAmount,
                        runningBalance = 0L,
                        statusTag = "تهاتر / خرید",
                    )
                // Proforma invoices create no ledger rows.
                InvoiceType.PROFORMA -> {}
            }
        }

        // Documents are matched by name only, like in the accounting summary.
        docRows.forEach { doc ->
            val ms = doc.createdAt?.toDate()?.time ?: 2L
            val shamsi = doc.shamsiDate.ifBlank { PersianDateUtil.formatShamsiDate(Date(ms)) }
            // The invoice number is added to the title only when the link points to an invoice
            // outside this customer's matched invoices, because otherwise that invoice is already
            // in the statement.
            val linkedTag = if (doc.linkedInvoiceId.isNotBlank() && doc.linkedInvoiceId !in invoiceIds && doc.linkedInvoiceNumber.isNotBlank()) {
                " (فاکتور ${doc.linkedInvoiceNumber})"
            } else {
                ""
            }
            when (doc.docTypeEnum) {
                FinancialDocType.CASH_IN,
                FinancialDocType.TRANSFER_IN,
                FinancialDocType.INSTALLMENT_PAYMENT -> rawRows += CustomerLedgerEntry(
                    id = "doc_${doc.id}",
                    dateEpochMs = ms,
                    shamsiDate = shamsi,
                    kindLabel = doc.docTypeEnum.labelFa,
                    title = doc.title + linkedTag,
                    referenceCode = doc.linkedInvoiceNumber.ifBlank { "-" },
                    debitAmount = 0L,
                    creditAmount = doc.amount,
                    runningBalance = 0L,
                    statusTag = "تاییدشده",
                )
                // Every received cheque appears, but only cleared or endorsed ones carry a credit;
                // others show with zero amount and are flagged informational.
                FinancialDocType.CHECK_RECEIVED -> {
                    val cleared = doc.checkStatusEnum == CheckStatus.CLEARED || doc.checkStatusEnum == CheckStatus.ENDORSED
                    rawRows += CustomerLedgerEntry(
                        id = "chk_${doc.id}",
                        dateEpochMs = ms,
                        shamsiDate = shamsi,
                        kindLabel = if (cleared) "چک وصولی" else "چک دریافتی",
                        title = "چک ${doc.checkNumber} ${doc.bankName} (سررسید ${doc.dueShamsiDate.ifBlank { "-" }}) — ${PersianDateUtil.toPersianDigits(formatToman(doc.amount))}",
                        referenceCode = doc.checkNumber.ifBlank { "-" },
                        debitAmount = 0L,
                        creditAmount = if (cleared) doc.amount else 0L,
                        runningBalance = 0L,
                        statusTag = doc.checkStatusEnum.labelFa,
                        isInformationalOnly = !cleared,
                    )
                }
                // Money paid out to the customer is a debit, raising what they owe.
                FinancialDocType.CASH_OUT,
                FinancialDocType.TRANSFER_OUT -> rawRows += CustomerLedgerEntry(
                    id = "doc_${doc.id}",
                    dateEpochMs = ms,
                    shamsiDate = shamsi,
                    kindLabel = doc.docTypeEnum.labelFa,
                    title = doc.title + linkedTag,
                    referenceCode = doc.linkedInvoiceNumber.ifBlank { "-" },
                    debitAmount = doc.amount,
                    creditAmount = 0L,
                    runningBalance = 0L,
                    statusTag = "پرداخت به مشتری",
                )
                // Cheques issued by the business do not appear in the customer's statement.
                FinancialDocType.CHECK_ISSUED -> {}
            }
        }

        // Ordering by time and then by id gives a stable order when times tie, as with several
        // undated rows.
        val sorted = rawRows.sortedWith(compareBy<CustomerLedgerEntry> { it.dateEpochMs }.thenBy { it.id })
        var running = 0L
        // Each row's running balance is the cumulative debit minus credit up to and including that
        // row.
        return sorted.map { entry ->
            running += entry.debitAmount - entry.creditAmount
            entry.copy(runningBalance = running)
        }
    }

    /** تسویه از طریق سند پرداختی: اول قدیمی‌ترین فاکتور باز (FIFO). */
    fun previewFifoInvoiceAllocation(
        customerInvoices: List<InvoiceRecord>,
        paymentAmount: Long,
    ): List<FifoAllocationPreview> {
        // A zero or negative payment allocates nothing.
        if (paymentAmount <= 0L) return emptyList()
        var remaining = paymentAmount
        // Only sales invoices with an unpaid remainder qualify, oldest first by issue time, then
        // update time; undated ones go to the front.
        val openInvoices = customerInvoices
            .filter { it.invoiceTypeEnum == InvoiceType.SALES && it.remainingAmount > 0L }
            .sortedBy {
                it.issueEpochMs.takeIf { ms -> ms > 0L } ?: it.updatedAt?.toDate()?.time ?: 0L
            }
        val rows = mutableListOf<FifoAllocationPreview>()
        // Each invoice takes as much as it can until the payment runs out. Example: 700 against
        // remainders of 300 and 500 applies 300, leaving 0, then 400, leaving 100. Money left over
        // after the last open invoice appears in no row.
        for (inv in openInvoices) {
            if (remaining <= 0L) break
            val allocate = min(remaining, inv.remainingAmount)
            rows += FifoAllocationPreview(
                invoice = inv,
                appliedAmount = allocate,
                newRemainingAmount = (inv.remainingAmount - allocate).coerceAtLeast(0L),
            )
            remaining -= allocate
        }
        return rows
    }

    /** مشتریان استنباطی که در کارت‌ها/فاکتورها هستند ولی هنوز از مدیریت مشتریان پر نشده‌اند. */
    fun findUnregisteredCustomerDrafts(
        existingCustomers: List<CustomerRecord>,
        invoices: List<InvoiceRecord>,
        motors: List<MotorRecord>,
    ): List<CustomerRecord> {
        // Keyed by lowercased trimmed name, so the same name with different capitalisation
        // produces one draft.
        val seen = mutableMapOf<String, CustomerRecord>()

        fun consider(name: String, phone: String, unit: String, address: String) {
            val trimmed = name.trim()
            // Names shorter than two characters and one fixed placeholder name are ignored.
            if (trimmed.length < 2 || trimmed == "مشتری حضوری") return
            // Anyone already matching a registered customer by name or phone is skipped.
            val match = existingCustomers.any { matchPartyToCustomer(trimmed, phone, it) }
            if (match) return
            val key = trimmed.lowercase()
            if (key !in seen) {
                seen[key] = CustomerRecord(
                    name = trimmed,
                    phone = phone.trim(),
                    unit = unit.trim(),
                    address = address.trim(),
                )
            } else {
                // A later occurrence only fills fields the first one left blank, so the first
                // non-blank value wins for each field.
                val old = seen[key]!!
                seen[key] = old.copy(
                    phone = old.phone.ifBlank { phone.trim() },
                    unit = old.unit.ifBlank { unit.trim() },
                    address = old.address.ifBlank { address.trim() },
                )
            }
        }

        // Invoices are processed before motors, so invoice details take precedence over motor
        // details for the same name.
        invoices.forEach { inv ->
            consider(inv.partyName, inv.partyPhone, inv.customerUnit, inv.partyAddress)
        }
        motors.forEach { motor ->
            consider(motor.customerName, motor.customerPhone, motor.customerUnit, "")
        }
        // Drafts are returned sorted by name, with no id or other fields beyond those copied
        // above.
        return seen.values.sortedBy { it.name }
    }
}
