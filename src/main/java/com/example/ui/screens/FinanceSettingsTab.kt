/*
 * Shows an editable settings form for how invoices are printed, plus a cloud backup panel, all
 * inside one scrolling list. FinanceSettingsTab copies every field of the incoming settings into
 * remembered state holders keyed on that settings object. It hands those holders to the identity,
 * placement/columns and options sections, which read and write them directly. Nothing is stored
 * until the save button rebuilds a settings copy from the holders, with the column order and
 * hidden set folded in by withColumns, and passes it to onSaveSettings. The backup section works
 * differently: it reads settings directly and calls its callbacks at once. When a new settings
 * object arrives, every holder is rebuilt from it and any unsaved edits are dropped.
 */
package com.example.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.InvoiceColumnId
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceFontFamily
import com.example.data.InvoicePrintTemplate
import com.example.data.WorkshopInfoPlacement
import com.example.data.WorkshopInvoiceSettings
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import com.example.ui.theme.AmberWarning
import com.example.ui.theme.CopperPrimary
import com.example.ui.theme.PumpTealTertiary
import com.example.ui.theme.copperPrimary
import java.io.File
import java.util.Date
import kotlin.math.roundToInt

// Builds the remembered editing state for every setting field, then lays out the
// settings sections in a LazyColumn and wires the logo picker and signature pad.
// The cloud backup card acts at once through its own callbacks; the save button stores the rest.
@Composable
fun FinanceSettingsTab(
    settings: WorkshopInvoiceSettings,
    onSaveSettings: (WorkshopInvoiceSettings) -> Unit,
    pendingBackupCount: Int,
    isSyncingBackup: Boolean,
    onUpdateBackupConfig: (autoEnabled: Boolean, intervalHours: Int) -> Unit,
    onBackupNow: () -> Unit,
    onRestoreFromCloud: () -> Unit
) {
    // The context is needed for two things: filesDir, where the logo and signature files go, and
    // contentResolver, which reads the picked image.
    val context = LocalContext.current

    // Every holder below is keyed on settings. Editing a holder never touches settings itself, but
    // a new settings instance from the caller recreates all holders from its values.
    val shopName = remember(settings) { mutableStateOf(settings.shopName) }
    // Holds the smaller header line under the shop name. It is edited in the identity section and
    // copied into headerTitle on save.
    val headerTitle = remember(settings) { mutableStateOf(settings.headerTitle) }
    val servicesTagline = remember(settings) { mutableStateOf(settings.servicesTagline) }
    val managerName = remember(settings) { mutableStateOf(settings.managerName) }
    // phone and mobile are kept as raw strings. Any text the user types is stored unchanged.
    val phone = remember(settings) { mutableStateOf(settings.phone) }
    val mobile = remember(settings) { mutableStateOf(settings.mobile) }
    val address = remember(settings) { mutableStateOf(settings.address) }
    // Both card numbers, the IBAN and the bank name are plain text holders. They keep their values
    // even while the bank card switch is off.
    val cardNumber1 = remember(settings) { mutableStateOf(settings.cardNumber1) }
    val cardNumber2 = remember(settings) { mutableStateOf(settings.cardNumber2) }
    val iban = remember(settings) { mutableStateOf(settings.iban) }
    val bankName = remember(settings) { mutableStateOf(settings.bankName) }
    val footerNote = remember(settings) { mutableStateOf(settings.footerNote) }
    // An empty string means no logo. The preview and the delete button both test this path with
    // isNotBlank.
    val logoLocalPath = remember(settings) { mutableStateOf(settings.logoLocalPath) }
    // Written by the signature pad's onSave callback and cleared to "" by the delete button. Like
    // the other holders, it is saved only through the save button.
    val sellerSignaturePath = remember(settings) { mutableStateOf(settings.sellerSignaturePath) }
    // Updated only through selectTemplate, which both the template card and its radio button call.
    val selectedTemplate = remember(settings) { mutableStateOf(settings.defaultTemplate) }
    val workshopInfoPlacement = remember(settings) { mutableStateOf(settings.workshopInfoPlacement) }
    val currencyUnit = remember(settings) { mutableStateOf(settings.currencyUnit) }
    val useSerialNumber = remember(settings) { mutableStateOf(settings.useSerialNumber) }
    // Kept as text so the field can be blank or hold a partial entry while typing. It is turned
    // back into an Int only when the save button is pressed.
    val serialStartText = remember(settings) { mutableStateOf(settings.serialStart.toString()) }
    val showLogo = remember(settings) { mutableStateOf(settings.showLogo) }
    val showBankCard = remember(settings) { mutableStateOf(settings.showBankCard) }
    val showSignatureBox = remember(settings) { mutableStateOf(settings.showSignatureBox) }
    val showInvoiceNotes = remember(settings) { mutableStateOf(settings.showInvoiceNotes) }
    val showPublicFooterNote = remember(settings) { mutableStateOf(settings.showPublicFooterNote) }
    val showAmountInWords = remember(settings) { mutableStateOf(settings.showAmountInWords) }
    val invoiceFontFamily = remember(settings) { mutableStateOf(settings.invoiceFontFamily) }
    // The stored size is clamped into the slider's range before it is shown. For example, a saved
    // 18f starts here as 15.5f, and that clamped value is what a later save writes back.
    val invoiceFontSizeSp = remember(settings) { mutableFloatStateOf(settings.invoiceFontSizeSp.coerceIn(8.5f, 15.5f)) }

    // Column manager list state
    val columnOrderList = remember(settings) { mutableStateListOf<InvoiceColumnId>().apply { addAll(settings.orderedColumns()) } }
    // A Set that is replaced, never mutated, by the visibility buttons. Each toggle assigns a new
    // set, and that assignment is what triggers recomposition.
    val hiddenColumns = remember(settings) { mutableStateOf(settings.hiddenColumns()) }

    // Custom column titles
    val colTitleRow = remember(settings) { mutableStateOf(settings.colTitleRow) }
    // The five title holders map one to one onto the InvoiceColumnId branches in the column
    // section, in both its read and its write when blocks.
    val colTitleDesc = remember(settings) { mutableStateOf(settings.colTitleDesc) }
    val colTitleQty = remember(settings) { mutableStateOf(settings.colTitleQty) }
    val colTitleUnitPrice = remember(settings) { mutableStateOf(settings.colTitleUnitPrice) }
    val colTitleTotal = remember(settings) { mutableStateOf(settings.colTitleTotal) }

    // Not keyed on settings, so an open signature pad stays open even if a new settings object
    // arrives while it is showing.
    val showSellerSignPad = remember { mutableStateOf(false) }

    // While the flag is true the pad is composed in front of the list. Clearing the flag removes
    // it, along with the remembered file below.
    if (showSellerSignPad.value) {
        // The target file is created once each time the pad is shown. The folder is created first
        // so the pad has a directory to write into. The file name is fixed, so each new signature
        // replaces the same file.
        val sigFile = remember {
            File(context.filesDir, "finance_media").apply { mkdirs() }.let { File(it, "workshop_sig.png") }
        }
        // Both dismissing and saving clear the flag. Only saving also stores the returned path in
        // sellerSignaturePath.
        SignaturePadDialog(
            title = "ثبت امضا و مهر دیجیتال کارگاه",
            imageFile = sigFile,
            onDismiss = { showSellerSignPad.value = false },
            onSave = { path ->
                sellerSignaturePath.value = path
                showSellerSignPad.value = false
            }
        )
    }

    // Copies the picked logo into app storage and turns the logo on
    val logoLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri ->
            if (uri != null) {
                // mkdirs is safe to repeat when the folder already exists, so the same
                // finance_media folder is shared with the signature file.
                val dir = File(context.filesDir, "finance_media").apply { mkdirs() }
                // The millisecond timestamp gives each pick a new file name. The new path then
                // changes the key of the remembered preview bitmap, so the new logo is decoded
                // instead of a stale one being reused.
                val targetFile = File(dir, "workshop_logo_${System.currentTimeMillis()}.png")
                // If the resolver returns no stream, the safe call skips the copy entirely. use
                // closes both streams even when the copy throws.
                context.contentResolver.openInputStream(uri)?.use { input ->
                    targetFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
                // Only the path is stored here. The file is written under app storage, so it stays
                // readable without keeping any permission on the original Uri.
                logoLocalPath.value = targetFile.absolutePath
                // Picking a logo turns the logo switch on, so the new image shows without a second
                // tap.
                showLogo.value = true
            }
        }
    )

    // Each section is its own lazy item, with 14dp gaps and 16dp padding around the whole list.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The first card holds branding, logo and signature. Its teal border matches the backup
        // card at the bottom.
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, PumpTealTertiary.copy(alpha = 0.55f))
            ) {
                // All holders are passed as MutableState objects rather than values, so edits in
                // the section land straight in the state remembered here.
                WorkshopIdentitySection(
                    shopName = shopName,
                    headerTitle = headerTitle,
                    tagline = servicesTagline,
                    logoPath = logoLocalPath,
                    mobile = mobile,
                    phone = phone,
                    address = address,
                    managerName = managerName,
                    showLogo = showLogo,
                    logoPicker = logoLauncher,
                    showSigBox = showSignatureBox,
                    sellerSigPath = sellerSignaturePath,
                    showSellerSignPad = showSellerSignPad
                )
            }
        }
        // The second card holds the info placement and the invoice column manager.
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, CopperPrimary.copy(alpha = 0.55f))
            ) {
                // The column order list is passed as the live SnapshotStateList, so the move
                // buttons reorder the same list that withColumns reads at save time.
                PlacementAndColumnsSection(
                    colOrder = columnOrderList,
                    infoPlacement = workshopInfoPlacement,
                    hiddenCols = hiddenColumns,
                    colTitleRow = colTitleRow,
                    colTitleDesc = colTitleDesc,
                    colTitleQty = colTitleQty,
                    colTitleUnitPrice = colTitleUnitPrice,
                    colTitleTotal = colTitleTotal
                )
            }
        }
        // The third card holds serial numbering, currency, notes, bank details, template and font.
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.55f))
            ) {
                // shopName is passed here too, only so the font preview can show the current shop
                // name as the user types.
                InvoiceOptionsSection(
                    serialStartStr = serialStartText,
                    footerNote = footerNote,
                    bankName = bankName,
                    card1 = cardNumber1,
                    card2 = cardNumber2,
                    iban = iban,
                    invoiceFontSizeSp = invoiceFontSizeSp,
                    useSerial = useSerialNumber,
                    currencyUnit = currencyUnit,
                    showWords = showAmountInWords,
                    showInvoiceNotes = showInvoiceNotes,
                    showPublicNote = showPublicFooterNote,
                    showBankCard = showBankCard,
                    selectedTemplate = selectedTemplate,
                    invoiceFontFamily = invoiceFontFamily,
                    shopName = shopName
                )
            }
        }
        // The save button comes after the three editing cards and before the backup card. The
        // backup card does not depend on it.
        item {
            // The copy starts from the incoming settings, so fields this form does not edit, such
            // as the backup fields, are carried over unchanged.
            Button(
                onClick = {
                    onSaveSettings(
                        settings.copy(
                            shopName = shopName.value,
                            headerTitle = headerTitle.value,
                            servicesTagline = servicesTagline.value,
                            managerName = managerName.value,
                            phone = phone.value,
                            mobile = mobile.value,
                            address = address.value,
                            cardNumber1 = cardNumber1.value,
                            cardNumber2 = cardNumber2.value,
                            iban = iban.value,
                            bankName = bankName.value,
                            logoLocalPath = logoLocalPath.value,
                            sellerSignaturePath = sellerSignaturePath.value,
                            footerNote = footerNote.value,
                            defaultTemplate = selectedTemplate.value,
                            workshopInfoPlacement = workshopInfoPlacement.value,
                            currencyUnit = currencyUnit.value,
                            useSerialNumber = useSerialNumber.value,
                            // Blank or non-numeric input saves the default first serial; a
                            // number is kept at 1 or more.
                            serialStart = serialStartText.value.toIntOrNull()?.coerceAtLeast(1) ?: 14005001,
                            showLogo = showLogo.value,
                            showBankCard = showBankCard.value,
                            showSignatureBox = showSignatureBox.value,
                            showInvoiceNotes = showInvoiceNotes.value,
                            showPublicFooterNote = showPublicFooterNote.value,
                            showAmountInWords = showAmountInWords.value,
                            colTitleRow = colTitleRow.value,
                            colTitleDesc = colTitleDesc.value,
                            colTitleQty = colTitleQty.value,
                            colTitleUnitPrice = colTitleUnitPrice.value,
                            colTitleTotal = colTitleTotal.value,
                            invoiceFontFamily = invoiceFontFamily.value,
                            invoiceFontSizeSp = invoiceFontSizeSp.floatValue
                        ).withColumns(columnOrderList.toList(), hiddenColumns.value)
                    )
                },
                modifier = Modifier.fillMaxWidth().height(52.dp).testTag("save_invoice_settings_button")
            ) {
                // The label composable adds its icon, spacer and text into the button's content
                // row.
                SaveSettingsButtonLabel()
            }
        }
        // The backup card receives the incoming settings object rather than any holder, so it
        // always shows the last values the caller supplied.
        item {
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                border = BorderStroke(1.dp, PumpTealTertiary.copy(alpha = 0.55f))
            ) {
                // All backup actions go straight to the caller's callbacks. None of them waits for
                // the save button.
                CloudBackupSection(
                    settings = settings,
                    pendingBackupCount = pendingBackupCount,
                    isSyncingBackup = isSyncingBackup,
                    onUpdateBackupConfig = onUpdateBackupConfig,
                    onBackupNow = onBackupNow,
                    onRestoreFromCloud = onRestoreFromCloud
                )
            }
        }
        // The footer is the last item in the list, so it sits below the backup card.
        item {
            // Its bottom padding leaves space after the final item.
            FinanceSettingsFooter()
        }
    }
}

// Card content of the shop branding settings: logo and signature blocks, then the header and contact fields.
@Composable
private fun ColumnScope.WorkshopIdentitySection(
    shopName: MutableState<String>,
    headerTitle: MutableState<String>,
    tagline: MutableState<String>,
    logoPath: MutableState<String>,
    mobile: MutableState<String>,
    phone: MutableState<String>,
    address: MutableState<String>,
    managerName: MutableState<String>,
    showLogo: MutableState<Boolean>,
    logoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    showSigBox: MutableState<Boolean>,
    sellerSigPath: MutableState<String>,
    showSellerSignPad: MutableState<Boolean>
) {
    // The section wraps its own Column with padding, even though it is already called from a
    // Card's ColumnScope.
    Column(
        Modifier.padding(16.dp), 
        verticalArrangement = Arrangement.spacedBy(10.dp), 
        horizontalAlignment = Alignment.Start
    ) {
        // The title covers the logo, the header text and the stamp and signature.
        Text("لوگو اختصاصی کارگاه، سربرگ و مهر و امضا", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        
        // --- کلید حذفیات فاکتور ---
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("نمایش لوگو در بالای فاکتور", style = MaterialTheme.typography.bodyMedium)
            // The switch only flips showLogo. The same flag is set to true by the logo picker's
            // callback.
            Switch(checked = showLogo.value, onCheckedChange = { showLogo.value = it })
        }
        
        // The logo controls are only composed while the switch is on. Turning it off keeps
        // logoPath as it is, so turning it back on shows the same logo again.
        if (showLogo.value) {
            // The row holds the preview, the pick button and, when a path exists, the delete
            // button.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Decoding runs only when logoPath changes, not on every recomposition. A blank
                // path or a missing file yields null, so the preview is hidden and the button asks
                // for a new logo.
                val bmpL = remember(logoPath.value) { if (logoPath.value.isNotBlank() && File(logoPath.value).exists()) android.graphics.BitmapFactory.decodeFile(logoPath.value) else null }
                // The preview is drawn only when decoding produced a bitmap.
                if (bmpL != null) {
                    // The logo is shown in a 62dp square with rounded corners. ContentScale.Fit
                    // keeps the whole image visible in the square.
                    Image(bmpL.asImageBitmap(), "لوگوی کارگاه", Modifier.size(62.dp).clip(MaterialTheme.shapes.medium), contentScale = ContentScale.Fit)
                }
                
                // ImageOnly limits the picker to images. The chosen Uri is handled by the
                // launcher's callback, not here.
                OutlinedButton(
                    onClick = { logoPicker.launch(androidx.activity.result.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
                ) {
                    // The icon has no content description because the button's text already
                    // describes the action.
                    Icon(androidx.compose.material.icons.Icons.Default.Image, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    // The label depends on the bitmap, not on the path. A path that points to a
                    // deleted file still shows the choose-logo text.
                    Text(if (bmpL == null) "انتخاب لوگو اختصاصی..." else "تغییر لوگو")
                }
                // The delete button follows the path, so it appears whenever a path is stored,
                // even if the file is gone.
                if (logoPath.value.isNotBlank()) {
                    // Clearing the path to "" is enough to remove the logo. The remembered bitmap
                    // is keyed on the path, so it recomputes to null and the preview disappears.
                    // The file on disk is not touched here.
                    TextButton(onClick = { logoPath.value = "" }) { Text("حذف", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
        // Divides the logo block from the signature block.
        HorizontalDivider()

        // --- کلید حذفیات مهر و امضا ---
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("نمایش کادر مهر و امضا", style = MaterialTheme.typography.bodyMedium)
            // Like the logo switch, this only flips the flag. It does not open the pad.
            Switch(checked = showSigBox.value, onCheckedChange = { showSigBox.value = it })
        }
        // Turning the switch off only hides these controls. sellerSigPath keeps its value until
        // the delete button clears it.
        if (showSigBox.value) {
            // The row holds the signature preview, the draw button and the delete button.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Keyed on sellerSigPath, so saving a new signature file to a new path forces a
                // fresh decode. A blank or missing path gives null and hides the preview.
                val bmpS = remember(sellerSigPath.value) { if (sellerSigPath.value.isNotBlank() && File(sellerSigPath.value).exists()) android.graphics.BitmapFactory.decodeFile(sellerSigPath.value) else null }
                // Only a successfully decoded file is previewed.
                if (bmpS != null) {
                    // The fixed 86x46 box matches the wide, short shape of a signature. Without a
                    // contentScale the default Fit keeps the aspect ratio.
                    Image(bmpS.asImageBitmap(), "امضای کارگاه", Modifier.size(86.dp, 46.dp).clip(MaterialTheme.shapes.small))
                }
                
                // This only raises the flag. The signature pad is shown by whoever observes
                // showSellerSignPad, and that code is expected to write the new path.
                OutlinedButton(onClick = { showSellerSignPad.value = true }) {
                    // The icon has a null description because the text label beside it speaks for
                    // the button.
                    Icon(androidx.compose.material.icons.Icons.Default.Draw, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    // The label switches to the new-signature wording only when a decoded preview
                    // exists.
                    Text(if (bmpS == null) "رسم امضای کارگاه" else "امضای جدید")
                }
                // The delete option is tied to a non-blank path, the same rule as the logo.
                if (sellerSigPath.value.isNotBlank()) {
                    // Setting the path to "" removes the signature the same way: the bitmap key
                    // changes and the preview goes. The stored file is left in place.
                    TextButton(onClick = { sellerSigPath.value = "" }) { Text("حذف", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
        // Divides the image blocks from the text fields below.
        HorizontalDivider()

        // Each field writes every keystroke into its holder as typed. No trimming or validation
        // happens before save.
        OutlinedTextField(shopName.value, { shopName.value = it }, Modifier.fillMaxWidth(),
            label = { Text("نام کارگاه") }, singleLine = true)
        // singleLine keeps this header line to one row and turns Enter into an action instead of a
        // newline.
        OutlinedTextField(headerTitle.value, { headerTitle.value = it }, Modifier.fillMaxWidth(),
            label = { Text("زیر نام کارگاه (سربرگ کوچک)") }, singleLine = true)
        // The tagline is a single-line field like the header title, stored as typed.
        OutlinedTextField(tagline.value, { tagline.value = it }, Modifier.fillMaxWidth(),
            label = { Text("شعار / توضیح زیر سربرگ") }, singleLine = true)
        // Both number fields share the row equally through weight(1f). The phone keyboard only
        // shapes input; any text is still accepted.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Mobile is on the first half of the row and landline on the second half.
            OutlinedTextField(mobile.value, { mobile.value = it }, Modifier.weight(1f),
                label = { Text("شماره موبایل") }, singleLine = true,
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Phone))
            // The landline field takes any text, and its long label shares the row's width equally
            // with mobile.
            OutlinedTextField(phone.value, { phone.value = it }, Modifier.weight(1f),
                label = { Text("تلفن ثابت (داخلی یا پشتیبانی)") }, singleLine = true,
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Phone))
        }
        // The manager name is free text on one line.
        OutlinedTextField(managerName.value, { managerName.value = it }, Modifier.fillMaxWidth(),
            label = { Text("نام سرپرست / صاحب کارگاه") }, singleLine = true)
        // Only this field allows a second line, because an address can run long. maxLines = 2
        // keeps the card height bounded.
        OutlinedTextField(address.value, { address.value = it }, Modifier.fillMaxWidth(),
            label = { Text("آدرس کامل کارگاه (در فاکتورهای رسمی چاپ شود)") }, singleLine = false, maxLines = 2)
    }
}

/**
 * Card body of the finance settings: where the workshop info is printed in the PDF,
 * and the invoice column list with visibility, title and ordering controls.
 */
@Composable
private fun ColumnScope.PlacementAndColumnsSection(
    colOrder: SnapshotStateList<InvoiceColumnId>,
    infoPlacement: MutableState<WorkshopInfoPlacement>,
    hiddenCols: MutableState<Set<InvoiceColumnId>>,
    colTitleRow: MutableState<String>,
    colTitleDesc: MutableState<String>,
    colTitleQty: MutableState<String>,
    colTitleUnitPrice: MutableState<String>,
    colTitleTotal: MutableState<String>
) {
            // Workshop info placement comes first, then the column list; both read and write the
            // state holders passed in, so the caller owns persistence.
            Column(
                  modifier = Modifier.padding(16.dp),
                  verticalArrangement = Arrangement.spacedBy(10.dp),
                  horizontalAlignment = Alignment.Start
              ) {
                  // Section Header: Workshop Info Placement
                  Text(
                                      text = "چیدمان ستون‌ها و جایگاه ثابت آدرس کارگاه",
                                      style = MaterialTheme.typography.titleMedium,
                                      fontWeight = FontWeight.Bold
                                  )
                                  // The radio cards below come one per WorkshopInfoPlacement
                                  // entry, in declaration order.
                                  Text(
                                      text = "محل قرارگیری آدرس، تلفن و مشخصات کارگاه در چاپ PDF:",
                                      style = MaterialTheme.typography.labelLarge,
                                      fontWeight = FontWeight.SemiBold
                                  )

                  // Interactively selectable radio cards
                  for (place in WorkshopInfoPlacement.entries) {
                      // The whole card is clickable as well as the radio button, so both set the
                      // same placement and the highlight follows infoPlacement.value.
                      Surface(
                          modifier = Modifier
                              .fillMaxWidth()
                              .clickable { infoPlacement.value = place },
                          shape = MaterialTheme.shapes.medium,
                          color = if (infoPlacement.value == place)
                              MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)
                          else MaterialTheme.colorScheme.surface,
                          border = BorderStroke(
                              width = 1.dp,
                              color = if (infoPlacement.value == place) copperPrimary else MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
                          )
                      ) {
                          // Horizontal padding keeps the radio button off the card border.
                          Row(
                              modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                              verticalAlignment = Alignment.CenterVertically,
                              horizontalArrangement = Arrangement.spacedBy(10.dp)
                          ) {
                              // onClick repeats the card's action so tapping the radio itself also
                              // selects this placement.
                              RadioButton(
                                  selected = infoPlacement.value == place,
                                  onClick = { infoPlacement.value = place },
                                  colors = RadioButtonDefaults.colors(
                                      selectedColor = copperPrimary,
                                      unselectedColor = MaterialTheme.colorScheme.outline
                                  )
                              )
                              // weight(1f) lets the title and description take the space left
                              // after the radio button, so long text wraps instead of pushing the
                              // row wider.
                              Column(modifier = Modifier.weight(1f)) {
                                  // Each placement carries its own title and description.
                                  val cardTitle = place.labelFa
                                  // The title and description come from the enum entry, so adding
                                  // an entry adds a card here with no change to this code.
                                  val cardDesc = place.descFa
                                  // Bold title above a smaller, muted description so each option
                                  // reads as a card.
                                  Text(
                                      text = cardTitle,
                                      style = MaterialTheme.typography.bodyMedium,
                                      fontWeight = FontWeight.Bold
                                  )
                                  // lineHeight is fixed at 18.sp so wrapped descriptions keep even
                                  // spacing.
                                  Text(
                                      text = cardDesc,
                                      style = MaterialTheme.typography.bodySmall,
                                      color = MaterialTheme.colorScheme.onSurfaceVariant,
                                      lineHeight = 18.sp
                                  )
                              }
                          }
                      }
                  }

                  // Separates the placement choice from the column table controls.
                  HorizontalDivider()

                  // Rows below follow colOrder, so the order shown here is the order columns take
                  // in the table.
                  Text(
                      text = "ترتیب، نمایش و تغییر عنوان ستون‌های جدول فاکتور:",
                      style = MaterialTheme.typography.labelLarge,
                      fontWeight = FontWeight.SemiBold
                  )

                  // Editable ordering and visibility metrics for columns
                  for (index in colOrder.indices) {
                      // Looked up by position on every recomposition, so after a move each row
                      // shows whichever column now sits at that index.
                      val id = colOrder[index]
                      // A column is visible unless its id is in hiddenCols, so an empty set shows
                      // every column.
                      val isVisible = !hiddenCols.value.contains(id)
                      // This when has no else branch, so it must cover every InvoiceColumnId;
                      // adding a column means adding a branch here and in onValueChange below, or
                      // it won't compile.
                      val activeTitle = when (id) {
                          // ROW_NUM reads colTitleRow. Each branch reads the title holder that
                          // belongs to its column.
                          InvoiceColumnId.ROW_NUM -> colTitleRow.value
                          InvoiceColumnId.DESCRIPTION -> colTitleDesc.value
                          InvoiceColumnId.QTY_UNIT -> colTitleQty.value
                          InvoiceColumnId.UNIT_PRICE -> colTitleUnitPrice.value
                          InvoiceColumnId.TOTAL_PRICE -> colTitleTotal.value
                      }

                      // One row per column: visibility toggle, editable title, and the two move
                      // buttons.
                      Row(
                          modifier = Modifier.fillMaxWidth(),
                          verticalAlignment = Alignment.CenterVertically,
                          horizontalArrangement = Arrangement.spacedBy(4.dp)
                      ) {
                          // Visibility status toggle
                          IconButton(onClick = {
                              hiddenCols.value = if (isVisible) {
                                  // Sets are replaced rather than mutated so that assigning a new
                                  // instance to the MutableState triggers recomposition; adding an
                                  // id already present leaves the set unchanged.
                                  hiddenCols.value + id
                              } else {
                                  // Removing an id that is not in the set leaves it unchanged, so
                                  // repeated taps cannot fail.
                                  hiddenCols.value - id
                              }
                          }) {
                              // The icon and tint show the current state: filled Visibility in
                              // copper when shown, VisibilityOff in a muted color when hidden.
                              Icon(
                                  imageVector = if (isVisible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                                  contentDescription = "نمایش یا مخفی‌سازی ستون",
                                  tint = if (isVisible) copperPrimary else MaterialTheme.colorScheme.onSurfaceVariant
                              )
                          }

                          // Dynamic header text update
                          OutlinedTextField(
                                            value = activeTitle,
                                            onValueChange = { newTitle ->
                                                when (id) {
                                                    // Each edit writes straight into the matching title
                                                    // state; an empty title is stored as typed.
                                                    InvoiceColumnId.ROW_NUM -> colTitleRow.value = newTitle
                                                    // The write branches mirror the read branches above,
                                                    // so a typed title always goes back to the holder it
                                                    // was read from.
                                                    InvoiceColumnId.DESCRIPTION -> colTitleDesc.value = newTitle
                                                    InvoiceColumnId.QTY_UNIT -> colTitleQty.value = newTitle
                                                    InvoiceColumnId.UNIT_PRICE -> colTitleUnitPrice.value = newTitle
                                                    InvoiceColumnId.TOTAL_PRICE -> colTitleTotal.value = newTitle
                                                }
                                            },
                                            modifier = Modifier.weight(1f),
                                            label = { Text("ستون " + (index + 1)) },
                                            singleLine = true
                                        )

                        // Column Order controls: Move UP
                        IconButton(
                            onClick = {
                                val item = colOrder.removeAt(index)
                                colOrder.add(index - 1, item)
                            },
                            enabled = index > 0
                        ) {
                            // The right arrow moves the column to a lower index; with the
                            // AutoMirrored icon the arrow direction follows layout direction.
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                                contentDescription = "جابجایی به جلو"
                            )
                        }

                        // Column Order controls: Move DOWN
                        IconButton(
                            onClick = {
                                val item = colOrder.removeAt(index)
                                colOrder.add(index + 1, item)
                            },
                            enabled = index < colOrder.lastIndex
                        ) {
                            // The left arrow moves the column to a higher index, i.e. later in the
                            // invoice table.
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
                                contentDescription = "جابجایی به عقب"
                            )
                        }
                    }
                }
            }
}

/**
 * FlowRow below is experimental API, hence the opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.InvoiceOptionsSection(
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
    // Every control below edits a holder owned by FinanceSettingsTab. This section keeps no state
    // of its own.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The section title covers serial numbering, currency unit and notes.
        Text("سریال اتوماتیک، واحد پول و توضیحات", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text("شماره سریال خودکار به جای شماره فاکتور", style = MaterialTheme.typography.bodyMedium)
            // Turning serial numbering off hides the start field but keeps its text. The save
            // still converts that text.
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

        // The row holds a label and one chip per currency unit.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The label sits before the chips in the same row.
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

        // The amount-in-words switch only flips showWords, which is saved as showAmountInWords.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text("نمایش مبلغ به حروف در پایین جدول", style = MaterialTheme.typography.bodyMedium)
            // Each switch in this group writes only its own holder.
            Switch(checked = showWords.value, onCheckedChange = { showWords.value = it })
        }

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text("نمایش توضیحات اختصاصی هر فاکتور", style = MaterialTheme.typography.bodyMedium)
            // The per-invoice notes switch saves as showInvoiceNotes.
            Switch(checked = showInvoiceNotes.value, onCheckedChange = { showInvoiceNotes.value = it })
        }

        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text("نمایش متن توضیحات عمومی در فاکتور", style = MaterialTheme.typography.bodyMedium)
            // The public note switch is independent of the footer note field below. The text stays
            // stored either way.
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

        // Divides the notes from the bank details.
        HorizontalDivider()
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            Text("نمایش کادر شماره کارت و شبا (مجزا در بخش توضیحات)", style = MaterialTheme.typography.bodyMedium)
            // This switch hides nothing in the form. The bank name, card and IBAN fields below
            // stay editable whatever its state.
            Switch(checked = showBankCard.value, onCheckedChange = { showBankCard.value = it })
        }
        
        // The bank name is single-line free text.
        OutlinedTextField(
            value = bankName.value,
            onValueChange = { bankName.value = it },
            label = { Text("نام بانک حساب") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        
        // The number keyboard is only a hint. Spaces, dashes or other text can still be stored in
        // cardNumber1.
        OutlinedTextField(
            value = card1.value,
            onValueChange = { card1.value = it },
            label = { Text("شماره کارت اول") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        
        // The second card field has the same rules as the first. It may be left empty.
        OutlinedTextField(
            value = card2.value,
            onValueChange = { card2.value = it },
            label = { Text("شماره کارت دوم (اختیاری)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        
        // The IBAN field uses the default keyboard, because its label asks for the IR prefix,
        // which is made of letters.
        OutlinedTextField(
            value = iban.value,
            onValueChange = { iban.value = it },
            label = { Text("شماره حساب شبا (با IR)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        
        // Divides the bank details from the template choice.
        HorizontalDivider()
        // The escaped character between the two word parts is a zero-width non-joiner, which keeps
        // them apart without a visible space.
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
                    // Unselected cards use the plain surface colour with a faint outline border.
                    MaterialTheme.colorScheme.surface
                },
                border = BorderStroke(
                    1.dp,
                    if (selectedTemplate.value == template) copperPrimary else MaterialTheme.colorScheme.outline.copy(alpha = 0.35f)
                )
            ) {
                // The card's body repeats the selection through its own radio button.
                templateCardContent(template, selectedTemplate)
            }
        }

        // Divides the templates from the font controls.
        HorizontalDivider()
        // The heading covers both the font family chips and the size slider.
        Text("فونت اختصاصی و اندازه متن فاکتور:", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold)

        // FlowRow moves chips to a new line when they don't fit, so any number of font families
        // stays reachable without scrolling.
        androidx.compose.foundation.layout.FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // One chip is made per InvoiceFontFamily entry. Each chip's label is drawn in the font
            // it selects.
            InvoiceFontFamily.entries.forEach { family ->
                val chipFamily = remember(family.ordinal) { FontFamily(Font(family.fontResId)) }
                // The test tag uses the enum name, so each chip has a distinct, stable tag.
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
        // The size is shown with Persian digits followed by a pt suffix.
        Text(
            "اندازه فونت فاکتور: ${com.example.domain.PersianDateUtil.toPersianDigits(sizeLabel)} pt",
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
        )
        // The range 8.5 to 15.5 spans 7 points, which is 14 half-point intervals. steps = 13 gives
        // the 15 positions that makes. Rounding still runs on each change: a raw 11.3 becomes
        // 22.6, rounds to 23 and halves to 11.5.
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

        // The preview sits on a faint tinted surface with a light border, separate from the form
        // controls.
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
                shopName.value,
                invoiceFontSizeSp.floatValue,
                previewHeadSp,
                previewBodySp,
                currencyUnit.value,
            )
        }

    }
}

// Sample invoice header and one table row, drawn with the currently chosen font settings
@Composable
private fun invoicePreviewCard(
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
            // The cells take tblPreviewSp as font size and tblPreviewLh as line height. The caller
            // passes previewHeadSp and previewBodySp, so at scale 1.0 the cells are 9.2sp with
            // 13.34sp lines.
            Text("اجرت سیم‌پیچی ۷.۵ کیلووات", modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp), fontSize = tblPreviewSp, fontFamily = previewFamily, lineHeight = tblPreviewLh, maxLines = 1)
            // The quantity cell is fixed sample text, padded like its neighbours.
            Text("۱ سرویس", modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp), fontSize = tblPreviewSp, fontFamily = previewFamily, lineHeight = tblPreviewLh, maxLines = 1)
            // A fixed sample amount is formatted with the selected currency unit, so changing the
            // unit is visible in the preview.
            Text(FinanceCalculator.formatCurrency(12_500_000L, currencyUnit), modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp), fontSize = tblPreviewSp, fontWeight = FontWeight.Bold, fontFamily = previewFamily, lineHeight = tblPreviewLh, maxLines = 1)
        }
    }
}

/** Radio row of one print template: its name and what it looks like. */
@Composable
private fun templateCardContent(template: InvoicePrintTemplate, selectedTemplate: MutableState<InvoicePrintTemplate>) {
    // The row's padding is a little tighter than the placement cards, at 12dp horizontal and 10dp
    // vertical.
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The radio's onClick uses the same selectTemplate call as the surrounding card, so both
        // tap targets agree.
        RadioButton(
            selected = selectedTemplate.value == template,
            onClick = { selectTemplate(template, selectedTemplate) },
            colors = RadioButtonDefaults.colors(selectedColor = copperPrimary)
        )
        // weight(1f) gives the name and description the width left after the radio button.
        Column(modifier = Modifier.weight(1f)) {
            // The template name is taken from its labelFa in bold.
            Text(template.labelFa, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
            // Below the name, descFa is shown in the smaller muted style.
            Text(template.descFa, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Shared by the card's clickable and its radio button, so both paths set the template the same
 * way.
 */
private fun selectTemplate(template: InvoicePrintTemplate, selectedTemplate: MutableState<InvoicePrintTemplate>) {
    // Selecting the current template again assigns an equal value, which changes nothing on
    // screen.
    selectedTemplate.value = template
}

/**
 * Called by every currency chip. Only the holder changes, and the preview amount follows it on the
 * next recomposition.
 */
private fun selectCurrencyUnit(unit: InvoiceCurrencyUnit, currencyUnit: MutableState<InvoiceCurrencyUnit>) {
    // The unit is saved only when the save button copies currencyUnit.value.
    currencyUnit.value = unit
}

/**
 * Called by each font chip. The preview font is rebuilt because it is remembered on this value's
 * ordinal.
 */
private fun selectInvoiceFontFamily(family: InvoiceFontFamily, invoiceFontFamily: MutableState<InvoiceFontFamily>) {
    // The new family is not persisted until save.
    invoiceFontFamily.value = family
}

/**
 * The settings with the column order and the hidden columns stored as their enum names joined
 * with ",", the form the preferences keep.
 */
private fun WorkshopInvoiceSettings.withColumns(
    colOrder: List<InvoiceColumnId>,
    hiddenCols: Set<InvoiceColumnId>
): WorkshopInvoiceSettings = copy(
    columnOrderCsv = colOrder.joinToString(",") { it.name },
    hiddenColumnsCsv = hiddenCols.joinToString(",") { it.name }
)

/**
 * Placed inside Button's content, where these three children line up in the button's row.
 */
@Composable
private fun SaveSettingsButtonLabel() {
    // The icon has a null content description, so the text beside it carries the meaning.
    Icon(Icons.Filled.Save, contentDescription = null, modifier = Modifier.size(20.dp))
    // An 8dp gap separates the icon from the label.
    Spacer(Modifier.width(8.dp))
    // The label is bold so the save action stands out from the other buttons in the list.
    Text("ذخیره تنظیمات فاکتور", fontWeight = FontWeight.Bold)
}

/** A closing note under the save button: where these settings apply. */
@Composable
private fun FinanceSettingsFooter() {
    // The text is full width and muted, with 24dp of bottom padding so it isn't flush with the end
    // of the list.
    Text(
        "این تنظیمات روی همین گوشی نگه داشته می‌شود و در پیش‌نمایش، چاپ و PDF همه فاکتورها به کار می‌رود.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)
    )
}

/**
 * Cloud backup of the finance records: the automatic backup switch and interval (saved at once,
 * apart from the save button), the number of records waiting to be uploaded, the last backup time,
 * and manual backup and restore.
 */
@Composable
private fun CloudBackupSection(
    settings: WorkshopInvoiceSettings,
    pendingBackupCount: Int,
    isSyncingBackup: Boolean,
    onUpdateBackupConfig: (autoEnabled: Boolean, intervalHours: Int) -> Unit,
    onBackupNow: () -> Unit,
    onRestoreFromCloud: () -> Unit
) {
    // The dialog flag is local and not keyed on settings, so a settings update while the dialog is
    // open does not close it.
    var confirmRestore by remember { mutableStateOf(false) }
    // Restore never runs directly from its button. It only runs from this dialog's confirm action.
    if (confirmRestore) {
        // Tapping outside the dialog or pressing cancel only clears the flag. Confirm clears it
        // and then calls onRestoreFromCloud.
        AlertDialog(
            onDismissRequest = { confirmRestore = false },
            title = { Text("بازیابی از فضای ابری") },
            text = { Text("اطلاعات مالی روی این گوشی با نسخه پشتیبان ابری جایگزین می‌شود. ادامه می‌دهید؟") },
            confirmButton = {
                TextButton(onClick = {
                    confirmRestore = false
                    onRestoreFromCloud()
                }) { Text("بازیابی") }
            },
            dismissButton = { TextButton(onClick = { confirmRestore = false }) { Text("انصراف") } }
        )
    }
    // Laid out like the other cards, with 16dp padding and 10dp gaps.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The section title for cloud backup.
        Text("پشتیبان‌گیری ابری", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        // The automatic backup switch row.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            // The label for the automatic switch.
            Text("پشتیبان‌گیری خودکار", style = MaterialTheme.typography.bodyMedium)
            // The switch does not flip any local state. It shows settings.backupAutoEnabled, so it
            // moves only after the caller delivers updated settings. Toggling keeps the current
            // interval.
            Switch(
                checked = settings.backupAutoEnabled,
                onCheckedChange = { onUpdateBackupConfig(it, settings.backupIntervalHours) }
            )
        }
        // The interval chips appear only while automatic backup is on in the incoming settings.
        if (settings.backupAutoEnabled) {
            // The interval row starts with a label, followed by the chips.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("هر", style = MaterialTheme.typography.bodyMedium)
                // Only these four intervals are offered. A stored interval outside the list leaves
                // no chip selected, and tapping any chip sends enabled = true with that interval.
                listOf(6, 12, 24, 72).forEach { hours ->
                    FilterChip(
                        selected = settings.backupIntervalHours == hours,
                        onClick = { onUpdateBackupConfig(true, hours) },
                        label = { Text("${PersianDateUtil.toPersianDigits(hours.toString())} ساعت") }
                    )
                }
            }
        }
        // Any positive count is shown in amber with Persian digits. Zero or less shows the
        // nothing-pending text in the muted colour.
        Text(
            if (pendingBackupCount > 0) {
                "${PersianDateUtil.toPersianDigits(pendingBackupCount.toString())} تغییر در انتظار پشتیبان‌گیری"
            } else {
                "تغییری در انتظار پشتیبان‌گیری نیست"
            },
            style = MaterialTheme.typography.bodySmall,
            color = if (pendingBackupCount > 0) AmberWarning else MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The last-backup line is built from a fixed prefix plus either a date or a not-yet text.
        Text(
            "آخرین پشتیبان: " + if (settings.lastCloudBackupEpochMs > 0L) {
                // A timestamp of 0 or less is treated as no backup so far. Otherwise the Shamsi
                // date is formatted and its digits turned Persian.
                PersianDateUtil.toPersianDigits(PersianDateUtil.formatShamsiDate(Date(settings.lastCloudBackupEpochMs)))
            } else {
                "هنوز انجام نشده"
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The manual action row holds backup, restore and, while syncing, the progress spinner.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Disabled while isSyncingBackup is true, so no new backup can be started from here
            // during a sync.
            Button(onClick = onBackupNow, enabled = !isSyncingBackup, modifier = Modifier.testTag("backup_now_button")) {
                Icon(Icons.Filled.CloudUpload, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(4.dp))
                Text("پشتیبان‌گیری اکنون")
            }
            // Restore is disabled during a sync as well. When enabled, it only opens the
            // confirmation dialog.
            OutlinedButton(onClick = { confirmRestore = true }, enabled = !isSyncingBackup) {
                // Uses the download icon, matching the upload icon on the backup button.
                Icon(Icons.Filled.CloudDownload, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(4.dp))
                Text("بازیابی")
            }
            // The spinner is shown only while the caller reports a sync in progress.
            if (isSyncingBackup) {
                // The spinner is kept small, at 22dp with a 2dp stroke, so it fits in the button
                // row.
                CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
            }
        }
    }
}
