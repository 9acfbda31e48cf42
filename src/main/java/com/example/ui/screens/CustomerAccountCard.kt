/*
 * Builds one card from a precomputed CustomerAccountingSummary and its customer, and picks the
 * colors and the visible lines from the summary's numbers. The only local state is whether the
 * menu is open. Every action goes back through the callbacks except calling, which starts the
 * dialer itself through the given Context. Test tags carry the customer id, so tests can find a
 * given card, balance, profile button and payment button.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.InvoiceCurrencyUnit
import com.example.domain.CustomerAccountingSummary
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import com.example.ui.theme.amberWarning
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.pumpTealTertiary
import com.example.ui.theme.roseError
import kotlin.math.abs

/**
 * One fixed customer in the customers list: name, group and contact, the signed balance with its
 * label, credit use and cheque alerts, the sales summary row, and the profile, invoice and payment
 * buttons; call, edit and delete sit in the menu.
 */
@Composable
internal fun CustomerAccountCard(
    summary: CustomerAccountingSummary,
    currency: InvoiceCurrencyUnit,
    context: Context,
    onInspect: () -> Unit,
    onCreateInvoice: () -> Unit,
    onRecordPayment: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    val cust = summary.customer
    // Remembered per card, so each card's menu opens and closes on its own.
    var menuOpen by remember { mutableStateOf(false) }
    // A positive net balance is rose, a negative one teal and zero emerald; together with the
    // label, this is the only place the sign appears.
    val balanceColor = when {
        summary.netBalance > 0 -> roseError
        summary.netBalance < 0 -> pumpTealTertiary
        else -> emeraldSuccess
    }
    Card(
        modifier = Modifier.fillMaxWidth().testTag("customer_card_${cust.id}"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The name column takes the spare width, so the menu button stays at the end of the
            // row.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(cust.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
                    // Blank parts are dropped before joining, so a customer with no unit shows
                    // "group • phone" without an empty gap between separators.
                    Text(
                        listOf(cust.customerGroupEnum.shortFa, cust.unit, PersianDateUtil.toPersianDigits(cust.phone))
                            .filter { it.isNotBlank() }.joinToString(" • "),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Box {
                    IconButton(onClick = { menuOpen = true }) { Icon(Icons.Default.MoreVert, contentDescription = "گزینه‌های مشتری") }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // The call item appears only when a phone number exists.
                        if (cust.phone.isNotBlank()) {
                            DropdownMenuItem(
                                text = { Text("تماس") },
                                leadingIcon = { Icon(Icons.Default.Phone, null) },
                                onClick = {
                                    menuOpen = false
                                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + cust.phone)))
                                }
                            )
                        }
                        // Each item closes the menu before running its action.
                        DropdownMenuItem(text = { Text("ویرایش") }, leadingIcon = { Icon(Icons.Default.Edit, null) }, onClick = { menuOpen = false; onEdit() })
                        DropdownMenuItem(text = { Text("حذف") }, leadingIcon = { Icon(Icons.Default.Delete, null) }, onClick = { menuOpen = false; onDelete() })
                    }
                }
            }
            // The balance color at 10% alpha gives a light band tinted by the sign of the balance.
            Surface(shape = MaterialTheme.shapes.small, color = balanceColor.copy(alpha = 0.1f), modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(summary.balanceStatusLabel, color = balanceColor, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // abs drops the sign: 250000 and -250000 show the same figure and differ only
                    // in color and label.
                    Text(
                        FinanceCalculator.formatCurrency(abs(summary.netBalance), currency),
                        color = balanceColor,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.testTag("customer_balance_${cust.id}")
                    )
                }
            }
            // The credit line and bar appear only for a positive limit; the percentage is
            // truncated, so 87.9 shows as 87.
            if (cust.creditLimit > 0) {
                Text(
                    "سقف اعتبار ${FinanceCalculator.formatCurrency(cust.creditLimit, currency)} • " +
                        PersianDateUtil.toPersianDigits(summary.creditUsagePercent.toInt().toString()) + "٪ استفاده‌شده",
                    style = MaterialTheme.typography.labelSmall,
                    color = if (summary.isOverCreditLimit) roseError else MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Clamped to 0..1, so 150% usage just fills the bar, and being over the limit
                // shows only through the rose color.
                LinearProgressIndicator(
                    progress = { (summary.creditUsagePercent / 100f).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth(),
                    color = if (summary.isOverCreditLimit) roseError else amberWarning
                )
            }
            // Shown when any cheque is pending or bounced; a single bounced cheque turns the whole
            // line rose, otherwise it is amber.
            if (summary.pendingChecksCount > 0 || summary.bouncedChecksCount > 0) {
                Text(
                    "چک در جریان: ${PersianDateUtil.toPersianDigits(summary.pendingChecksCount.toString())} " +
                        "(${FinanceCalculator.formatCurrency(summary.pendingChecksAmount, currency)}) • برگشتی: " +
                        PersianDateUtil.toPersianDigits(summary.bouncedChecksCount.toString()),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (summary.bouncedChecksCount > 0) roseError else amberWarning
                )
            }
            FinanceCustomersSummaryRow(summary, currency)
            // Last activity is shown only when set, with its stored digits converted to Persian
            // for display.
            if (summary.lastActivityShamsi.isNotBlank()) {
                Text(
                    "آخرین فعالیت: ${PersianDateUtil.toPersianDigits(summary.lastActivityShamsi)}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Equal weights split the row into three buttons of the same width.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedButton(onClick = onInspect, modifier = Modifier.weight(1f).testTag("customer_profile_${cust.id}")) { Text("دفتر معین") }
                OutlinedButton(onClick = onCreateInvoice, modifier = Modifier.weight(1f)) { Text("فاکتور") }
                OutlinedButton(onClick = onRecordPayment, modifier = Modifier.weight(1f).testTag("customer_payment_${cust.id}")) { Text("دریافت") }
            }
        }
    }
}
