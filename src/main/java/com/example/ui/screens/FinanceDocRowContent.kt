/*
 * Renders one financial document as a stateless row: a weighted text column with the title and a
 * type, party and date line, then the amount coloured by direction, then a delete button. Deletion
 * is only reported to the caller through onDeleteDoc with the document's id.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Row for a financial document: title, type/party/date line, signed amount and a delete button.
 */
@Composable
internal fun FinanceDocRow(
    doc: com.example.data.FinancialDocRecord,
    currency: com.example.data.InvoiceCurrencyUnit,
    onDeleteDoc: (String) -> Unit
) {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives this column all width left after the amount and button, so long text
        // wraps here instead of pushing them off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            Text(
                text = doc.title,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium
            )
            val docTypeTitle = doc.docTypeEnum.labelFa
            // A blank or whitespace-only party name falls back to a fixed label, so no empty
            // segment appears between separators.
            val partyTitle = doc.partyName.ifBlank { "کارگاه" }
            Text(
                text = "$docTypeTitle • $partyTitle • ${com.example.domain.PersianDateUtil.toPersianDigits(doc.shamsiDate)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }

        // Incoming document types get the success colour and all others the error colour, while
        // the amount is formatted in the given currency.
        Text(
            text = com.example.domain.FinanceCalculator.formatCurrency(doc.amount, currency),
            fontWeight = FontWeight.Bold,
            color = if (doc.docTypeEnum.isIncoming) com.example.ui.theme.emeraldSuccess else com.example.ui.theme.roseError,
            style = MaterialTheme.typography.bodySmall
        )

        // Removing the record is left to the caller.
        IconButton(onClick = { onDeleteDoc(doc.id) }) {
           Icon(Icons.Filled.Close, contentDescription = "حذف", tint = com.example.ui.theme.roseError, modifier = Modifier.size(14.dp))
        }
    }
}
