/*
 * Lays out one row with the invoice's total and remaining amounts. Each is formatted by
 * FinanceCalculator.formatCurrency in the given currency unit, and SpaceBetween pushes the two
 * apart. The total is always drawn in the theme's primary color, while the remaining amount
 * changes color with its sign.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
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
import com.example.data.InvoiceRecord
import com.example.domain.FinanceCalculator
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.roseError

@Composable
internal fun InvoiceTotalsRow(
    inv: InvoiceRecord,
    currency: InvoiceCurrencyUnit
) {
    Row(
        modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "جمع: ${FinanceCalculator.formatCurrency(inv.totalAmount, currency)}",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
        // A remaining amount above zero shows in roseError, while zero or a negative amount, such
        // as 0 after full payment, shows in emeraldSuccess.
        Text(
            text = "مانده: ${FinanceCalculator.formatCurrency(inv.remainingAmount, currency)}",
            color = if (inv.remainingAmount > 0) roseError else emeraldSuccess,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
