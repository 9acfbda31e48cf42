/*
 * Builds an updated invoice-settings value from a finance settings form's edited fields and passes
 * it to a caller-supplied save callback. The single function copies the given
 * WorkshopInvoiceSettings and replaces each listed field with its edited counterpart, so any field
 * not passed keeps its prior value. Some inputs are normalized on the way: the serial start text
 * is parsed, the font size is clamped, and the column order and hidden columns are flattened to
 * strings. Nothing is persisted here; that is left to whatever onSaveSettings does.
 */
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

/**
 * The serial text "0" or "-3" parses and is raised to 1 by coerceAtLeast, while text that is not
 * an integer, such as "12a", takes the fallback value. A font size of 20f is stored as 15.5f and
 * 6f as 8.5f. colOrder and hiddenCols become comma-joined enum names, so ids X then Y give "X,Y".
 * The list keeps its order, but the set follows its own iteration order. Parameters map by
 * position onto differently named fields: card1 goes to cardNumber, card2 to bankAccountNumber,
 * and logoPath to logoUrl.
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
