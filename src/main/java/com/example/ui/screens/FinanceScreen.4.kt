package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.InstallmentRecord
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceRecord
import com.example.data.WorkshopInvoiceSettings
import com.example.domain.FinanceCalculator
import com.example.domain.FinancePdfGenerator
import com.example.domain.PersianDateUtil
import com.example.ui.theme.amberWarning
import com.example.ui.theme.roseError
import com.example.ui.viewmodel.FinanceViewModel
import java.time.LocalDate
import java.time.YearMonth

private fun openInvoicePdf(
    onRequireSubscription: () -> Unit,
    ctx: android.content.Context,
    inv: InvoiceRecord,
    viewModel: FinanceViewModel,
    settings: State<WorkshopInvoiceSettings>,
    subscriptionSuspended: Boolean,
) {
    // A suspended subscription stops here, before any PDF file is generated.
    if (subscriptionSuspended) {
        onRequireSubscription()
        return
    }
    val file = FinancePdfGenerator.generateInvoicePdf(ctx, inv, settings.value)
    // Only a failed open is reported; when a viewer opens the file nothing else happens.
    if (!FinancePdfGenerator.openPdfInAcrobatOrViewer(ctx, file)) {
        viewModel.showFeedback("برنامه Acrobat Reader یا نمایشگر PDF یافت نشد.")
    }
}

private fun shortagePurchaseListText(
    viewModel: FinanceViewModel,
    settings: State<WorkshopInvoiceSettings>,
): String = viewModel.buildShortagePurchaseListText(settings.value.shopName)

@Composable
private fun DueRemindersBanner(
    reminders: List<com.example.domain.DueReminderItem>,
    currency: InvoiceCurrencyUnit,
    onOpenChecks: () -> Unit,
    onOpenInstallments: () -> Unit,
) {
    // The first reminder decides the banner's colour and target screen.
    val first = reminders.first()
    // Overdue reminders get the rose tint and others amber, both at 14% alpha for the background.
    val container = if (first.overdue) roseError.copy(alpha = 0.14f) else amberWarning.copy(alpha = 0.14f)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = container,
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(
                Icons.Default.NotificationsActive,
                contentDescription = null,
                tint = if (first.overdue) roseError else amberWarning,
                modifier = Modifier.size(20.dp),
            )
            Column(Modifier.weight(1f)) {
                Text(
                    "${PersianDateUtil.toPersianDigits(reminders.size.toString())} یادآور سررسید نزدیک / معوق",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                    color = if (first.overdue) roseError else amberWarning,
                )
                Text(
                    "${first.title} • ${first.dueShamsiDate} (${FinanceCalculator.formatCurrency(first.amount, currency)})",
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
            // The button sends the user to the checks or instalments tab according to the first
            // reminder only.
            TextButton(
                onClick = {
                    if (first.isCheck) onOpenChecks() else onOpenInstallments()
                },
            ) {
                Text(if (first.isCheck) "چک‌ها" else "اقساط")
            }
        }
    }
}

/**
 * Titles here must match the entries in subscriptionGatedTabs exactly, since gating is looked up
 * by title.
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
    // An unknown month name gives index -1, so shamsiMonth becomes 0 and the date string carries
    // month "00".
    val shamsiMonth = shamsiMonthNames.indexOf(parts.getOrNull(0)) + 1
    // A missing or non-numeric year falls back to the current month rather than failing.
    val shamsiYear = parts.getOrNull(1)?.toIntOrNull() ?: return YearMonth.now()
    // Day 10 is used only to land inside the month; any valid day of the Shamsi month gives the
    // same Gregorian month for this conversion.
    val iso = PersianDateUtil.convertShamsiToGregorian("$shamsiYear/${shamsiMonth.toString().padStart(2, '0')}/10")
    // If the Shamsi date cannot be converted, the current month is used as well.
    return if (iso != null) YearMonth.from(LocalDate.parse(iso)) else YearMonth.now()
}

private fun collectFinanceMonthLabels(
    jobs: List<com.example.data.RepairJob>,
    installments: List<InstallmentRecord>,
): List<String> {
    // A set, so every job and instalment in the same month yields one label.
    val monthsSet = mutableSetOf<String>()
    jobs.forEach { job ->
        val date = PersianDateUtil.parseShamsiDate(job.receiveDateShamsi)
        // Labels take the form "<month name> <year>", the same form financeMonthLabelToYearMonth
        // splits on a space.
        monthsSet.add("${shamsiMonthNames.getOrElse(date.monthValue - 1) { "" }} ${date.year}")
    }
    installments.forEach { inst ->
        val date = PersianDateUtil.parseShamsiDate(inst.dueDateShamsi)
        monthsSet.add("${shamsiMonthNames.getOrElse(date.monthValue - 1) { "" }} ${date.year}")
    }
    // Newest first: year descending, then month position descending; a label whose year part is
    // not a number sorts as year 0, after all others.
    return monthsSet.sortedWith(compareByDescending<String> {
        val parts = it.split(" ")
        parts[1].toIntOrNull() ?: 0
    }.thenByDescending {
        val parts = it.split(" ")
        shamsiMonthNames.indexOf(parts[0])
    })
}
