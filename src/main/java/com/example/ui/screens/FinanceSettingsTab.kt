package com.example.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.WorkshopInvoiceSettings
import com.example.ui.theme.CopperPrimary
import com.example.ui.theme.PumpTealTertiary
import java.io.File

// Builds the remembered editing state for every setting field, then lays out the
// settings sections in a LazyColumn and wires the logo picker and signature pad.
@Composable
fun FinanceSettingsTab(
    settings: WorkshopInvoiceSettings,
    onSaveSettings: (WorkshopInvoiceSettings) -> Unit
) {
    val context = LocalContext.current

    var shopName by remember(settings) { mutableStateOf(settings.shopName) }
    var headerTitle by remember(settings) { mutableStateOf(settings.headerTitle) }
    var servicesTagline by remember(settings) { mutableStateOf(settings.servicesTagline) }
    var managerName by remember(settings) { mutableStateOf(settings.managerName) }
    var phone by remember(settings) { mutableStateOf(settings.phone) }
    var mobile by remember(settings) { mutableStateOf(settings.mobile) }
    var address by remember(settings) { mutableStateOf(settings.address) }
    var cardNumber1 by remember(settings) { mutableStateOf(settings.cardNumber1) }
    var cardNumber2 by remember(settings) { mutableStateOf(settings.cardNumber2) }
    var iban by remember(settings) { mutableStateOf(settings.iban) }
    var bankName by remember(settings) { mutableStateOf(settings.bankName) }
    var footerNote by remember(settings) { mutableStateOf(settings.footerNote) }
    var logoLocalPath by remember(settings) { mutableStateOf(settings.logoLocalPath) }
    var sellerSignaturePath by remember(settings) { mutableStateOf(settings.sellerSignaturePath) }
    var selectedTemplate by remember(settings) { mutableStateOf(settings.defaultTemplate) }
    var workshopInfoPlacement by remember(settings) { mutableStateOf(settings.workshopInfoPlacement) }
    var currencyUnit by remember(settings) { mutableStateOf(settings.currencyUnit) }
    var useSerialNumber by remember(settings) { mutableStateOf(settings.useSerialNumber) }
    var serialStartText by remember(settings) { mutableStateOf(settings.serialStart.toString()) }
    var showLogo by remember(settings) { mutableStateOf(settings.showLogo) }
    var showBankCard by remember(settings) { mutableStateOf(settings.showBankCard) }
    var showSignatureBox by remember(settings) { mutableStateOf(settings.showSignatureBox) }
    var showInvoiceNotes by remember(settings) { mutableStateOf(settings.showInvoiceNotes) }
    var showPublicFooterNote by remember(settings) { mutableStateOf(settings.showPublicFooterNote) }
    var showAmountInWords by remember(settings) { mutableStateOf(settings.showAmountInWords) }
    var invoiceFontFamily by remember(settings) { mutableStateOf(settings.invoiceFontFamily) }
    var invoiceFontSizeSp by remember(settings) { mutableFloatStateOf(settings.invoiceFontSizeSp.coerceIn(8.5f, 15.5f)) }

    // Column manager list state
    val columnOrderList = remember(settings) { mutableStateListOf<String>().apply { addAll(settings.orderedColumns()) } }
    var hiddenColumns by remember(settings) { mutableStateOf(settings.hiddenColumns()) }

    // Custom column titles
    var colTitleRow by remember(settings) { mutableStateOf(settings.colTitleRow) }
    var colTitleDesc by remember(settings) { mutableStateOf(settings.colTitleDesc) }
    var colTitleQty by remember(settings) { mutableStateOf(settings.colTitleQty) }
    var colTitleUnitPrice by remember(settings) { mutableStateOf(settings.colTitleUnitPrice) }
    var colTitleTotal by remember(settings) { mutableStateOf(settings.colTitleTotal) }

    var showSellerSignPad by remember { mutableStateOf(false) }

    if (showSellerSignPad) {
        val sigFile = remember {
            File(context.filesDir, "finance_media").apply { mkdirs() }.let { File(it, "workshop_sig.png") }
        }
        SignaturePadDialog(
            title = "ثبت امضا و مهر دیجیتال کارگاه",
            imageFile = sigFile,
            onDismiss = { showSellerSignPad = false },
            onSave = { path ->
                sellerSignaturePath = path
                showSellerSignPad = false
            }
        )
    }

    // Copies the picked logo into app storage and turns the logo on
    val logoLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri ->
            if (uri != null) {
                val dir = File(context.filesDir, "finance_media").apply { mkdirs() }
                val targetFile = File(dir, "workshop_logo_${System.currentTimeMillis()}.png")
                context.contentResolver.openInputStream(uri)?.use { input ->
                    targetFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                logoLocalPath = targetFile.absolutePath
                showLogo = true
            }
        }
    )

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, PumpTealTertiary.copy(alpha = 0.55f))
            ) {
                WorkshopIdentitySection(
                    shopName = shopName,
                    onShopNameChange = { shopName = it },
                    headerTitle = headerTitle,
                    onHeaderTitleChange = { headerTitle = it },
                    servicesTagline = servicesTagline,
                    onServicesTaglineChange = { servicesTagline = it },
                    managerName = managerName,
                    onManagerNameChange = { managerName = it },
                    address = address,
                    onAddressChange = { address = it },
                    showLogo = showLogo,
                    onShowLogoChange = { showLogo = it },
                    logoLauncher = logoLauncher,
                    logoLocalPath = logoLocalPath,
                    onLogoLocalPathChange = { logoLocalPath = it },
                    showSignatureBox = showSignatureBox,
                    onShowSignatureBoxChange = { showSignatureBox = it },
                    sellerSignaturePath = sellerSignaturePath,
                    onSellerSignaturePathChange = { sellerSignaturePath = it },
                    onOpenSignPad = { showSellerSignPad = true },
                    mobile = mobile,
                    onMobileChange = { mobile = it },
                    phone = phone,
                    onPhoneChange = { phone = it }
                )
            }
        }
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, CopperPrimary.copy(alpha = 0.55f))
            ) {
                InvoiceColumnsSection(
                    columnOrder = columnOrderList,
                    workshopInfoPlacement = workshopInfoPlacement,
                    onWorkshopInfoPlacementChange = { workshopInfoPlacement = it },
                    hiddenColumns = hiddenColumns,
                    onHiddenColumnsChange = { hiddenColumns = it },
                    colTitleRow = colTitleRow,
                    onColTitleRowChange = { colTitleRow = it },
                    colTitleDesc = colTitleDesc,
                    onColTitleDescChange = { colTitleDesc = it },
                    colTitleQty = colTitleQty,
                    onColTitleQtyChange = { colTitleQty = it },
                    colTitleUnitPrice = colTitleUnitPrice,
                    onColTitleUnitPriceChange = { colTitleUnitPrice = it },
                    colTitleTotal = colTitleTotal,
                    onColTitleTotalChange = { colTitleTotal = it }
                )
            }
        }
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.55f))
            ) {
                InvoiceOptionsSection(
                    serialStartText = serialStartText,
                    onSerialStartTextChange = { serialStartText = it },
                    footerNote = footerNote,
                    onFooterNoteChange = { footerNote = it },
                    bankName = bankName,
                    onBankNameChange = { bankName = it },
                    cardNumber1 = cardNumber1,
                    onCardNumber1Change = { cardNumber1 = it },
                    cardNumber2 = cardNumber2,
                    onCardNumber2Change = { cardNumber2 = it },
                    iban = iban,
                    onIbanChange = { iban = it },
                    invoiceFontSizeSp = invoiceFontSizeSp,
                    onInvoiceFontSizeSpChange = { invoiceFontSizeSp = it },
                    useSerialNumber = useSerialNumber,
                    onUseSerialNumberChange = { useSerialNumber = it },
                    currencyUnit = currencyUnit,
                    onCurrencyUnitChange = { currencyUnit = it },
                    showAmountInWords = showAmountInWords,
                    onShowAmountInWordsChange = { showAmountInWords = it },
                    showInvoiceNotes = showInvoiceNotes,
                    onShowInvoiceNotesChange = { showInvoiceNotes = it },
                    showPublicFooterNote = showPublicFooterNote,
                    onShowPublicFooterNoteChange = { showPublicFooterNote = it },
                    showBankCard = showBankCard,
                    onShowBankCardChange = { showBankCard = it },
                    selectedTemplate = selectedTemplate,
                    onSelectedTemplateChange = { selectedTemplate = it },
                    invoiceFontFamily = invoiceFontFamily,
                    onInvoiceFontFamilyChange = { invoiceFontFamily = it },
                    shopName = shopName
                )
            }
        }
        item {
            Button(
                onClick = {
                    onSaveSettings(
                        settings.copy(
                            shopName = shopName,
                            headerTitle = headerTitle,
                            servicesTagline = servicesTagline,
                            managerName = managerName,
                            phone = phone,
                            mobile = mobile,
                            address = address,
                            cardNumber1 = cardNumber1,
                            cardNumber2 = cardNumber2,
                            iban = iban,
                            bankName = bankName,
                            logoLocalPath = logoLocalPath,
                            sellerSignaturePath = sellerSignaturePath,
                            footerNote = footerNote,
                            defaultTemplate = selectedTemplate,
                            workshopInfoPlacement = workshopInfoPlacement,
                            currencyUnit = currencyUnit,
                            useSerialNumber = useSerialNumber,
                            serialStart = serialStartText.toIntOrNull() ?: settings.serialStart,
                            showLogo = showLogo,
                            showBankCard = showBankCard,
                            showSignatureBox = showSignatureBox,
                            showInvoiceNotes = showInvoiceNotes,
                            showPublicFooterNote = showPublicFooterNote,
                            showAmountInWords = showAmountInWords,
                            colTitleRow = colTitleRow,
                            colTitleDesc = colTitleDesc,
                            colTitleQty = colTitleQty,
                            colTitleUnitPrice = colTitleUnitPrice,
                            colTitleTotal = colTitleTotal,
                            invoiceFontFamily = invoiceFontFamily,
                            invoiceFontSizeSp = invoiceFontSizeSp
                        ).withColumns(columnOrderList.toList(), hiddenColumns)
                    )
                },
                modifier = Modifier.fillMaxWidth().height(52.dp).testTag("save_invoice_settings_button")
            ) {
                SaveSettingsButtonLabel()
            }
        }
        item {
            FinanceSettingsFooter()
        }
    }
}
