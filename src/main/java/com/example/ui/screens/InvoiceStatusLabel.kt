/*
 * Shows an invoice's payment status as small bold text from the status enum's labelFa string,
 * drawn in the caller's color with fixed padding.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.InvoiceRecord

@Composable
internal fun InvoiceStatusLabel(
    inv: InvoiceRecord,
    statusColor: Color
) {
    // The color comes only from the caller, and nothing here derives it from the status.
    Text(
        text = inv.paymentStatusEnum.labelFa,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = statusColor,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}
