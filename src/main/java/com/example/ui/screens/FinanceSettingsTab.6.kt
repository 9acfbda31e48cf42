package com.example.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.InvoiceColumnId
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoicePrintTemplate
import com.example.data.WorkshopInfoPlacement
import com.example.data.WorkshopInvoiceSettings
import com.example.domain.FinanceCalculator

// Sample invoice header and one table row, drawn with the currently chosen font settings
@Composable
private fun invoicePreview(
    previewFamily: FontFamily,
    shopName: String,
    invoiceFontSizeSp: Float,
    tblPreviewSp: TextUnit,
    tblPreviewLh: TextUnit,
    currencyUnit: InvoiceCurrencyUnit
) {
    // The preview follows the same font family and sizes that will be saved, so it reflects what
    // printing would use.
    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        // A blank shop name shows a placeholder, so the header line never renders empty. Line
        // height is 1.45 times the font size, so 12sp text gets 17.4sp lines.
        Text(
            "نمونه چاپ فاکتور: ${shopName.ifBlank { "فروشگاه نمونه" }}",
            fontSize = invoiceFontSizeSp.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = previewFamily,
            lineHeight = (invoiceFontSizeSp * 1.45f).sp
        )
        // Horizontal scroll lets the single-line cells grow wider than the screen at large font
        // sizes instead of being cut off. The faint border outlines the row like a table line.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).border(0.8.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.45f)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Every cell is limited to one line, so a larger font widens the row rather than
            // wrapping it.
            Text("۱", modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp), fontSize = tblPreviewSp, fontFamily = previewFamily, lineHeight = tblPreviewLh, maxLines = 1)
            Text("اجرت سیم‌پیچی ۷.۵ کیلووات", modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp), fontSize = tblPreviewSp, fontFamily = previewFamily, lineHeight = tblPreviewLh, maxLines = 1)
            Text("۱ سرویس", modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp), fontSize = tblPreviewSp, fontFamily = previewFamily, lineHeight = tblPreviewLh, maxLines = 1)
            // A fixed sample amount is formatted with the selected currency unit, so changing the
            // unit is visible in the preview.
            Text(FinanceCalculator.formatCurrency(12_500_000L, currencyUnit), modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp), fontSize = tblPreviewSp, fontWeight = FontWeight.Bold, fontFamily = previewFamily, lineHeight = tblPreviewLh, maxLines = 1)
        }
    }
}

/**
 * Saves by copying the existing settings, so fields not passed here keep their stored values. The
 * serial input is parsed as an integer and raised to at least 1, so "0" or "-3" saves 1. Blank or
 * non-numeric input saves the fixed default instead. The font size is clamped to 8.5–15.5, so 20
 * saves 15.5. Columns are stored as comma-joined enum names, with colOrder's order kept as the
 * column order.
 */
private fun saveSettings(
    onSaveSettings: (WorkshopInvoiceSettings) -> Unit,
    settings: WorkshopInvoiceSettings,
    colOrder: SnapshotStateList<InvoiceColumnId>,
    shopName: String,
    headerTitle: String,
    tagline: String,
    managerName: String,
    phone: String,
    mobile: String,
    address: String,
    card1: String,
    card2: String,
    iban: String,
    bankName: String,
    logoPath: String,
    sellerSigPath: String,
    footerNote: String,
    selectedTemplate: InvoicePrintTemplate,
    infoPlacement: WorkshopInfoPlacement,
    currencyUnit: InvoiceCurrencyUnit,
    useSerial: Boolean,
    serialStartStr: String,
    showLogo: Boolean,
    showBankCard: Boolean,
    showSigBox: Boolean,
    showInvoiceNotes: Boolean,
    showPublicNote: Boolean,
    showWords: Boolean,
    hiddenCols: Set<InvoiceColumnId>,
    colTitleRow: String,
    colTitleDesc: String,
    colTitleQty: String,
    colTitleUnitPrice: String,
    colTitleTotal: String,
    invoiceFontFamily: String,
    invoiceFontSizeSp: Float
) = onSaveSettings(
    settings.copy(
        shopName = shopName,
        headerTitle = headerTitle,
        tagline = tagline,
        managerName = managerName,
        phone = phone,
        mobile = mobile,
        address = address,
        cardNumber = card1,
        bankAccountNumber = card2,
        iban = iban,
        bankNameDisplay = bankName,
        logoUrl = logoPath,
        sellerSignatureUrl = sellerSigPath,
        invoiceFooter = footerNote,
        template = selectedTemplate,
        workshopInfoPlacement = infoPlacement,
        invoiceCurrencyUnit = currencyUnit,
        useSerialNumbering = useSerial,
        // Non-numeric input falls back to the default starting serial
        nextSerialNumber = serialStartStr.toIntOrNull()?.coerceAtLeast(1) ?: 14005001,
        showLogo = showLogo,
        showBankCardSettings = showBankCard,
        showSellerSignatureBox = showSigBox,
        showInvoiceNotesSettings = showInvoiceNotes,
        showPublicNotesSettings = showPublicNote,
        showWordsRow = showWords,
        columnsOrder = colOrder.joinToString(",") { it.name },
        hiddenColumns = hiddenCols.joinToString(",") { it.name },
        columnTitleRow = colTitleRow,
        columnTitleDescription = colTitleDesc,
        columnTitleQuantity = colTitleQty,
        columnTitleUnitPrice = colTitleUnitPrice,
        columnTitleLineTotal = colTitleTotal,
        invoiceFontFamily = invoiceFontFamily,
        invoiceFontScale = invoiceFontSizeSp.coerceIn(8.5f, 15.5f)
    )
)
