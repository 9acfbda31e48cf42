package com.example.ui.screens

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceRecord
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil

/** Open invoices as chips (number, party, remaining); one is chosen at a time, tapping it again clears it. */
@Composable
internal fun OpenInvoiceChips(
    invoices: List<InvoiceRecord>,
    selected: InvoiceRecord?,
    currency: InvoiceCurrencyUnit,
    onSelect: (InvoiceRecord?) -> Unit
) {
    invoices.forEach { inv ->
        FilterChip(
            selected = selected?.id == inv.id,
            onClick = { onSelect(if (selected?.id == inv.id) null else inv) },
            label = {
                Text("${PersianDateUtil.toPersianDigits(inv.invoiceNumber)} • ${inv.partyName} • مانده ${FinanceCalculator.formatCurrency(inv.remainingAmount, currency)}")
            }
        )
    }
}
