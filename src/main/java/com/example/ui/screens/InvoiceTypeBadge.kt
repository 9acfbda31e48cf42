/*
 * Shows an invoice's type as small bold text from the type enum's badgeFa string, in the caller's
 * color with the same padding as the status label.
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
internal fun InvoiceTypeBadge(
    inv: InvoiceRecord,
    typeColor: Color
) {
    // The color is chosen by the caller and is not derived from the invoice type here.
    Text(
        text = inv.invoiceTypeEnum.badgeFa,
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
        color = typeColor,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}
