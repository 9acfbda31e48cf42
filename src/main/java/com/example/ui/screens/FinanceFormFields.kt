package com.example.ui.screens

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceRecord
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import com.example.domain.WindingCalculator
import com.example.ui.components.ThousandDotVisualTransformation

/**
 * A money field of the finance dialogs: keeps only digits (Persian digits are accepted), shows them
 * grouped by thousands and names the display currency. The caller turns the text into stored
 * toman with FinanceCalculator.fromDisplayInput.
 */
@Composable
internal fun AmountTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    currency: InvoiceCurrencyUnit,
    modifier: Modifier = Modifier
) {
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(WindingCalculator.normalizeDigits(it).filter(Char::isDigit).take(13)) },
        label = { Text(label) },
        suffix = { Text(currency.labelFa) },
        singleLine = true,
        visualTransformation = ThousandDotVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = modifier
    )
}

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
