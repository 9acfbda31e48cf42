/*
 * Shows one row of a customer's accounting summary as three labeled columns: total sales,
 * effective amount received, and a count of motors and sales invoices. Both amounts go through
 * FinanceCalculator.formatCurrency with the same unit, so the caller's unit controls how both are
 * shown. The counts are converted to Persian digits before they are displayed.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.InvoiceCurrencyUnit
import com.example.domain.CustomerAccountingSummary
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import com.example.ui.theme.emeraldSuccess

@Composable
internal fun FinanceCustomersSummaryRow(summary: CustomerAccountingSummary, unit: InvoiceCurrencyUnit) {
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The first two columns have weight 1 and the third has 0.9, so they share the row's inner
        // width in a 1:1:0.9 ratio. For example, 290dp splits into 100, 100 and 90dp.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("جمع فروش", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(FinanceCalculator.formatCurrency(summary.totalSalesAmount, unit), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("دریافتی موثر", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The received amount is drawn in emeraldSuccess, which sets it apart from the plain
            // sales total.
            Text(FinanceCalculator.formatCurrency(summary.totalReceivedEffective, unit), style = MaterialTheme.typography.labelSmall, color = emeraldSuccess, fontWeight = FontWeight.Bold)
        }
        Column(Modifier.weight(0.9f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("سوابق", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // Each count is turned into a string and digit-converted on its own. With 3 motors and
            // 12 invoices, both numbers appear in Persian digits around the bullet.
            Text("${PersianDateUtil.toPersianDigits(summary.motorsCount.toString())} موتور • ${PersianDateUtil.toPersianDigits(summary.salesInvoicesCount.toString())} فاکتور", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold)
        }
    }
}
