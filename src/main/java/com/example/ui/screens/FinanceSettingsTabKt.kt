package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceFontFamily
import com.example.data.InvoicePrintTemplate
import com.example.ui.theme.copperPrimary
import kotlin.math.roundToInt

/**
 * FlowRow below is experimental API, hence the opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.FinanceSettingsCardContent(
    serialStartStr: MutableState<String>,
    footerNote: MutableState<String>,
    bankName: MutableState<String>,
    card1: MutableState<String>,
    card2: MutableState<String>,
    iban: MutableState<String>,
    invoiceFontSizeSp: MutableFloatState,
    useSerial: MutableState<Boolean>,
    currencyUnit: MutableState<InvoiceCurrencyUnit>,
    showWords: MutableState<Boolean>,
    showInvoiceNotes: MutableState<Boolean>,
    showPublicNote: MutableState<Boolean>,
    showBankCard: MutableState<Boolean>,
    selectedTemplate: MutableState<InvoicePrintTemplate>,
    invoiceFontFamily: MutableState<InvoiceFontFamily>,
    shopName: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("سریال اتوماتیک، واحد پول و توضیحات", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text("شماره سریال خودکار به جای شماره فاکتور", style = MaterialTheme.typography.bodyMedium)
            Switch(checked = useSerial.value, onCheckedChange = { useSerial.value = it })
        }

        // The start field is only shown while serial numbering is on. Its text stays in
        // serialStartStr when the switch is turned off.
        if (useSerial.value) {
            // The value is kept as raw text. The number keyboard is only an input hint, so
            // non-digit text can still reach serialStartStr.
            OutlinedTextField(
                value = serialStartStr.value,
                onValueChange = { serialStartStr.value = it },
                label = { Text("شمارهٔ فاکتور اول سریال") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("واحد چاپ فاکتور:", style = MaterialTheme.typography.bodyMedium)
            // Chips follow the enum's declaration order. Selection goes through selectCurrencyUnit
            // rather than assigning the state here.
            InvoiceCurrencyUnit.entries.forEach { unit ->
                FilterChip(
                    selected = currencyUnit.value == unit,
                    onClick = { selectCurrencyUnit(unit, currencyUnit) },
                    label = { Text(unit.labelFa) },
                )
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text("نمایش مبلغ به حروف در پایین جدول", style = MaterialTheme.typography.bodyMedium)
            Switch(checked = showWords.value, onCheckedChange = { showWords.value = it })
        }

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text("نمایش توضیحات اختصاصی هر فاکتور", style = MaterialTheme.typography.bodyMedium)
            Switch(checked = showInvoiceNotes.value, onCheckedChange = { showInvoiceNotes.value = it })
        }

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text("نمایش متن توضیحات عمومی در فاکتور", style = MaterialTheme.typography.bodyMedium)
            Switch(checked = showPublicNote.value, onCheckedChange = { showPublicNote.value = it })
        }

        // maxLines limits the visible height to two lines. It does not cap the length of the text
        // stored in footerNote.
        OutlinedTextField(
            value = footerNote.value,
            onValueChange = { footerNote.value = it },
            label = { Text("یادداشت کف فاکتور (با شماره تماس و شعار)") },
            modifier = Modifier.fillMaxWidth(),
            maxLines = 2,
        )

        HorizontalDivider()
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text("نمایش کادر شماره کارت و شبا (مجزا در بخش توضیحات)", style = MaterialTheme.typography.bodyMedium)
            Switch(checked = showBankCard.value, onCheckedChange = { showBankCard.value = it })
        }
        
        OutlinedTextField(
            value = bankName.value,
            onValueChange = { bankName.value = it },
            label = { Text("نام بانک حساب") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        
        OutlinedTextField(
            value = card1.value,
            onValueChange = { card1.value = it },
            label = { Text("شماره کارت اول") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        
        OutlinedTextField(
            value = card2.value,
            onValueChange = { card2.value = it },
            label = { Text("شماره کارت دوم (اختیاری)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        
        OutlinedTextField(
            value = iban.value,
            onValueChange = { iban.value = it },
            label = { Text("شماره حساب شبا (با IR)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        
        HorizontalDivider()
        Text("طرح چاپی پیش\u200cفرض:", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)
        
        // One card per template, in enum order. The selected card is marked by both its tint and
        // its border colour.
        com.example.data.InvoicePrintTemplate.entries.forEach { template ->
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { selectTemplate(template, selectedTemplate) },
                shape = MaterialTheme.shapes.medium,
                color = if (selectedTemplate.value == template) {
                    // The partial alpha keeps the selected card distinguishable from the surface
                    // without hiding its content.
                    MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)
                } else {
                    MaterialTheme.colorScheme.surface
                },
                border = BorderStroke(
                    1.dp,
                    if (selectedTemplate.value == template) copperPrimary else MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
                )
            ) {
                templateCardContent(template, selectedTemplate)
            }
        }

        HorizontalDivider()
        Text("فونت اختصاصی و اندازه متن فاکتور:", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)

        androidx.compose.foundation.layout.FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            InvoiceFontFamily.entries.forEach { family ->
                val chipFamily = remember(family.ordinal) { FontFamily(Font(family.fontResId)) }
                FilterChip(
                    selected = invoiceFontFamily.value == family,
                    onClick = { selectInvoiceFontFamily(family, invoiceFontFamily) },
                    label = { Text(family.labelFa, fontFamily = chipFamily) },
                    modifier = Modifier.testTag("invoice_font_chip_${family.name}"),
                )
            }
        }

        // Locale.US fixes the decimal point and Latin digits, so toPersianDigits always receives a
        // predictable string such as "11.5".
        val sizeLabel = String.format(java.util.Locale.US, "%.1f", invoiceFontSizeSp.floatValue)
        Text(
            "اندازه فونت فاکتور: ${com.example.domain.PersianDateUtil.toPersianDigits(sizeLabel)} pt",
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
        )
        Slider(
            value = invoiceFontSizeSp.floatValue,
            // Snap to half-point steps inside the allowed range.
            onValueChange = { v -> invoiceFontSizeSp.floatValue = ((v * 2f).roundToInt() / 2f).coerceIn(8.5f, 15.5f) },
            valueRange = 8.5f..15.5f,
            steps = 13,
            modifier = Modifier.testTag("invoice_font_size_slider"),
        )

        // This is keyed on the ordinal, so the FontFamily is rebuilt only when the selected family
        // changes, not on every slider move.
        val previewFont = remember(invoiceFontFamily.value.ordinal) { FontFamily(Font(invoiceFontFamily.value.fontResId)) }
        // The scale is relative to 11, so 11 gives 1.0. The bounds 0.77 and 1.41 are about 8.5/11
        // and 15.5/11, so they only bite when the stored size lies outside the slider range.
        val previewScale = (invoiceFontSizeSp.floatValue / 11f).coerceIn(0.77f, 1.41f)
        // The heading size is 9.2 at scale 1.0. At 15.5 it is about 12.97.
        val previewHeadSp = (9.2f * previewScale).sp
        // The body text is 1.45 times the heading size, so 13.34 at scale 1.0.
        val previewBodySp = (9.2f * previewScale * 1.45f).sp

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)),
        ) {
            // The preview receives the live size state and the derived sp values, so it redraws as
            // the slider, font or currency changes.
            invoicePreviewCard(
                previewFont,
                shopName,
                invoiceFontSizeSp,
                previewHeadSp,
                previewBodySp,
                currencyUnit,
            )
        }

    }
}
