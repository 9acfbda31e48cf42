/*
 * Holds the invoice editor dialog, plus helpers that move amounts and dates between typed text and
 * stored values. Every form field lives in remembered state seeded once from the given invoice.
 * Item rows stay as ItemDraft text until buildRecord turns the whole form into an InvoiceRecord.
 * buildRecord runs on every recomposition to feed the live total and remaining lines. It runs
 * again on save, which first stops any running recording so the note's path and length go into the
 * record. Voice notes use one MediaRecorder and one MediaPlayer held in state and handed to the
 * dispose effect.
 */
package com.example.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import com.example.data.CatalogCategory
import com.example.data.CatalogItemRecord
import com.example.data.CustomerRecord
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceItem
import com.example.data.InvoiceRecord
import com.example.data.InvoiceType
import com.example.data.MotorRecord
import com.example.domain.FinanceCalculator
import com.example.domain.PersianDateUtil
import com.example.domain.WindingCalculator
import com.example.ui.components.ThousandDotVisualTransformation
import com.example.ui.components.sanitizeWholeNumberInput
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/** One item row as typed: quantity and unit price stay text until the invoice is saved. */
private data class ItemDraft(val name: String = "", val qty: String = "1", val unit: String = "عدد", val price: String = "")

/** A stored Shamsi "yyyy/MM/dd" as the epoch milliseconds of that day's start; null when it is not one. */
internal fun shamsiToEpochMs(shamsi: String): Long? =
    PersianDateUtil.convertShamsiToGregorian(WindingCalculator.normalizeDigits(shamsi))
        ?.let { LocalDate.parse(it).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() }

/** Whole amount typed in the display currency, as stored تومان. */
internal fun parseDisplayAmount(text: String, currency: InvoiceCurrencyUnit): Long =
    FinanceCalculator.fromDisplayInput(sanitizeWholeNumberInput(text).toLongOrNull() ?: 0L, currency)

/** A stored تومان amount as the digits of the display currency, blank for zero. */
internal fun displayAmountText(amountToman: Long, currency: InvoiceCurrencyUnit): String =
    if (amountToman == 0L) "" else FinanceCalculator.toDisplayAmount(amountToman, currency).toString()

/** Amount field in the display currency, digits grouped with dots. */
@Composable
internal fun MoneyField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    currency: InvoiceCurrencyUnit,
    modifier: Modifier = Modifier
) {
    // Each keystroke passes through sanitizeWholeNumberInput before it reaches the caller, so the
    // state holds whole-number digits only. ThousandDotVisualTransformation groups those digits
    // with dots on screen without changing the state. The label names the currency because the
    // amounts here are in display units, not stored ones.
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(sanitizeWholeNumberInput(it)) },
        label = { Text("$label (${currency.labelFa})") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        visualTransformation = ThousandDotVisualTransformation(),
        modifier = modifier
    )
}

/**
 * Creates or edits an invoice: number, type, title, party (typed or picked from the fixed
 * customers), linked motor, Shamsi date, item rows (typed or taken from the catalog), paid amount,
 * notes and an optional recorded voice note. Save hands the record, with its totals and payment
 * status worked out as the record stores them, to [onSave].
 */
@Composable
fun InvoiceEditorDialog(
    invoice: InvoiceRecord,
    motors: List<MotorRecord>,
    customers: List<CustomerRecord>,
    catalogItems: List<CatalogItemRecord>,
    catalogCategories: List<String>,
    currencyUnit: InvoiceCurrencyUnit,
    nextInvoiceNumber: String,
    isMutating: Boolean,
    onClose: () -> Unit,
    onSave: (InvoiceRecord) -> Unit
) {
    // The context serves the voice-note folder, the recorder, the permission check and the toasts.
    val context = LocalContext.current
    // A blank stored date becomes today's Shamsi date. buildRecord compares the typed date against
    // this value to tell whether the user changed it.
    val initialDate = invoice.shamsiDate.ifBlank { PersianDateUtil.formatShamsiDate(Date()) }
    // All form state is remembered with no key, so it is read from invoice only on first
    // composition. Passing a different invoice to a dialog already on screen does not reset the
    // fields. A blank invoice number takes nextInvoiceNumber.
    var number by remember { mutableStateOf(invoice.invoiceNumber.ifBlank { nextInvoiceNumber }) }
    var type by remember { mutableStateOf(invoice.invoiceTypeEnum) }
    var title by remember { mutableStateOf(invoice.title) }
    var partyName by remember { mutableStateOf(invoice.partyName) }
    var customerUnit by remember { mutableStateOf(invoice.customerUnit) }
    var partyPhone by remember { mutableStateOf(invoice.partyPhone) }
    var partyAddress by remember { mutableStateOf(invoice.partyAddress) }
    var motorId by remember { mutableStateOf(invoice.linkedMotorId) }
    var motorTitle by remember { mutableStateOf(invoice.linkedMotorTitle) }
    var date by remember { mutableStateOf(initialDate) }
    // The paid amount is kept as display-currency text, and zero shows as an empty field.
    var paid by remember { mutableStateOf(displayAmountText(invoice.paidAmount, currencyUnit)) }
    var notes by remember { mutableStateOf(invoice.notes) }
    var voicePath by remember { mutableStateOf(invoice.voiceNotePath) }
    var voiceSec by remember { mutableStateOf(invoice.voiceDurationSec) }
    val rows = remember {
        mutableStateListOf<ItemDraft>().apply {
            invoice.items.forEach { item ->
                val q = item.quantity
                // A whole quantity prints without its fraction, so 3.0 becomes "3" while 2.5 stays
                // "2.5". The unit price becomes display-currency text.
                add(ItemDraft(item.name, if (q % 1.0 == 0.0) q.toLong().toString() else q.toString(), item.unit, displayAmountText(item.unitPrice, currencyUnit)))
            }
            // An invoice with no items still opens with one empty row to type into.
            if (isEmpty()) add(ItemDraft())
        }
    }
    // Open flags for the three dropdowns: fixed customers, motors and catalog.
    var customerMenu by remember { mutableStateOf(false) }
    var motorMenu by remember { mutableStateOf(false) }
    var catalogMenu by remember { mutableStateOf(false) }

    // Voice note: one recorder and one player, both released when the dialog leaves.
    val recorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val player = remember { mutableStateOf<MediaPlayer?>(null) }
    // recordingFile and recordingStart are set only once recording has really started.
    // stopRecording reads them to fill in the note's path and length.
    var recordingFile by remember { mutableStateOf<File?>(null) }
    var recordingStart by remember { mutableStateOf(0L) }
    DisposableEffect(Unit) { InvoiceEditorDialogDisposeResult(this, recorder, player) }
    fun startRecording() {
        // Each recording gets a new file under filesDir/voice_notes, named by the current time in
        // milliseconds. mkdirs creates the folder on first use.
        val file = File(File(context.filesDir, "voice_notes").apply { mkdirs() }, "voice_${System.currentTimeMillis()}.m4a")
        runCatching {
            // From API 31, MediaRecorder takes the context; older levels use the deprecated
            // no-argument constructor.
            val rec = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
            // MediaRecorder needs its source, format, encoder and output file set in this order
            // before prepare and start, and it throws if they come out of order.
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            rec.setOutputFile(file.absolutePath)
            rec.prepare()
            rec.start()
            // State is set only after start succeeds. On failure, recorder stays null, the record
            // button stays in place and the toast shows instead.
            recorder.value = rec
            recordingFile = file
            recordingStart = System.currentTimeMillis()
        }.onFailure { Toast.makeText(context, "ضبط صدا ممکن نشد.", Toast.LENGTH_SHORT).show() }
    }
    fun stopRecording() {
        // stop and release are wrapped separately, so a stop that throws, for example on a
        // recording too short to hold data, still lets release run.
        runCatching { recorder.value?.stop() }
        runCatching { recorder.value?.release() }
        recorder.value = null
        recordingFile?.let {
            voicePath = it.absolutePath
            // Length is stored in whole seconds, truncated: a 4,700 ms recording stores 4.
            voiceSec = ((System.currentTimeMillis() - recordingStart) / 1000L).toInt()
        }
        // Clearing the file means a second stopRecording call leaves the note as it is.
        recordingFile = null
    }
    // The callback starts recording only when permission is granted; a refusal does nothing.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording()
    }

    // Builds the record from the form as it stands, with no side effects, so it can run on every
    // recomposition as well as on save.
    fun buildRecord(): InvoiceRecord {
        // Every row becomes an item, blank rows included. Quantity text that is not a number after
        // digit normalizing becomes 0.0, and a price that does not parse becomes 0.
        val items = rows.map {
            InvoiceItem(
                name = it.name.trim(),
                quantity = WindingCalculator.normalizeDigits(it.qty).toDoubleOrNull() ?: 0.0,
                unit = it.unit.trim(),
                unitPrice = parseDisplayAmount(it.price, currencyUnit)
            )
        }
        // Year, month and time follow the typed date; a date that is not one keeps the old values.
        val dateMs = if (date == initialDate) invoice.issueEpochMs.takeIf { it > 0L } ?: System.currentTimeMillis() else shamsiToEpochMs(date)
        // An unchanged date keeps the stored issue time, or now when none is above zero, so
        // editing other fields leaves the time as it was. Only a changed date goes through
        // shamsiToEpochMs. ymd then takes the year and month from whichever instant was chosen.
        val ymd = dateMs?.let { PersianDateUtil.jalaliTripleFromEpoch(it) }
        // copy keeps every field not named here, such as id. itemsSummary joins at most the first
        // 30 item names with " | ", so items A and B give "A | B".
        val draft = invoice.copy(
            invoiceNumber = number.trim(),
            invoiceType = type.name,
            title = title.trim(),
            partyName = partyName.trim(),
            customerUnit = customerUnit.trim(),
            partyPhone = partyPhone.trim(),
            partyAddress = partyAddress.trim(),
            linkedMotorId = motorId,
            linkedMotorTitle = motorTitle,
            shamsiDate = WindingCalculator.normalizeDigits(date).trim(),
            shamsiYear = ymd?.first ?: invoice.shamsiYear,
            shamsiMonth = ymd?.second ?: invoice.shamsiMonth,
            issueEpochMs = dateMs ?: invoice.issueEpochMs,
            items = items,
            itemsSummary = items.take(30).joinToString(" | ") { it.name },
            subtotalAmount = 0L,
            paidAmount = parseDisplayAmount(paid, currencyUnit),
            notes = notes,
            voiceNotePath = voicePath,
            voiceDurationSec = voiceSec
        )
        // subtotalAmount is cleared in the draft first. The subtotal, the total and the status are
        // then all taken from that same draft, which already holds the new items and paid amount.
        val total = draft.computedTotal()
        return draft.copy(subtotalAmount = draft.effectiveSubtotal, totalAmount = total, paymentStatus = draft.computedPaymentStatus(total))
    }
    // Recomputed on every recomposition; only its total, its remaining amount and its status label
    // are shown.
    val preview = buildRecord()

    // A form as wide as the window, as the phone's own dialogs are.
    AlertDialog(
        onDismissRequest = onClose,
        modifier = Modifier.fillMaxWidth(0.94f),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text(if (invoice.id.isBlank()) "صدور فاکتور جدید" else "ویرایش فاکتور") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // There is one chip per InvoiceType in declaration order, and choosing a chip sets
                // type.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    InvoiceType.entries.forEach { t ->
                        FilterChip(selected = type == t, onClick = { type = t }, label = { Text(t.badgeFa) })
                    }
                }
                OutlinedTextField(number, { number = it }, label = { Text("شماره فاکتور") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(
                    title, { title = it }, label = { Text("عنوان / موضوع") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("invoice_title_field")
                )
                // The date is free text. buildRecord normalizes its digits, and only a date that
                // converts moves the stored time.
                OutlinedTextField(
                    date, { date = it }, label = { Text("تاریخ (۱۴۰۳/۰۱/۱۵)") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("invoice_date_field")
                )

                HorizontalDivider()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("طرف حساب", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // The picker shows only when fixed customers exist. Choosing one overwrites
                    // name, unit, phone and address, which all stay editable afterwards.
                    if (customers.isNotEmpty()) {
                        Box {
                            TextButton(onClick = { customerMenu = true }) { Text("از مشتریان ثابت") }
                            DropdownMenu(expanded = customerMenu, onDismissRequest = { customerMenu = false }) {
                                customers.forEach { c ->
                                    DropdownMenuItem(
                                        text = { Text(c.name + if (c.unit.isNotBlank()) " (${c.unit})" else "") },
                                        onClick = {
                                            partyName = c.name
                                            customerUnit = c.unit
                                            partyPhone = c.phone
                                            partyAddress = c.address
                                            customerMenu = false
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
                OutlinedTextField(
                    partyName, { partyName = it }, label = { Text("نام مشتری / فروشنده") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("invoice_party_field")
                )
                OutlinedTextField(customerUnit, { customerUnit = it }, label = { Text("واحد / شرکت") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(
                    partyPhone, { partyPhone = it }, label = { Text("تلفن") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(partyAddress, { partyAddress = it }, label = { Text("نشانی") }, modifier = Modifier.fillMaxWidth())
                // The motor menu also shows when no motors are given but the invoice is already
                // linked, so that link can still be removed with the first entry.
                if (motors.isNotEmpty() || motorId.isNotBlank()) {
                    Box {
                        OutlinedButton(onClick = { motorMenu = true }) {
                            Text(if (motorTitle.isBlank()) "اتصال به الکتروموتور" else "الکتروموتور: $motorTitle")
                        }
                        DropdownMenu(expanded = motorMenu, onDismissRequest = { motorMenu = false }) {
                            // Unlinking sets both the id and the title to empty strings, and the
                            // button then shows the unlinked prompt again.
                            DropdownMenuItem(text = { Text("بدون الکتروموتور") }, onClick = { motorId = ""; motorTitle = ""; motorMenu = false })
                            motors.forEach { m ->
                                DropdownMenuItem(
                                    text = { Text(m.title + if (m.customerName.isNotBlank()) " • ${m.customerName}" else "") },
                                    onClick = { motorId = m.id; motorTitle = m.title; motorMenu = false }
                                )
                            }
                        }
                    }
                }

                HorizontalDivider()
                Text("اقلام فاکتور", fontWeight = FontWeight.Bold)
                // Each field writes a copy of its row back at index i. The delete button removes
                // the row and can leave none, in which case the saved invoice has no items.
                rows.forEachIndexed { i, row ->
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                row.name, { rows[i] = row.copy(name = it) }, label = { Text("شرح ردیف ${PersianDateUtil.toPersianDigits((i + 1).toString())}") },
                                singleLine = true, modifier = Modifier.weight(1f).testTag("invoice_item_name_$i")
                            )
                            IconButton(onClick = { rows.removeAt(i) }) { Icon(Icons.Default.Delete, contentDescription = "حذف ردیف") }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // Quantity uses the decimal keyboard because it may be fractional;
                            // unlike prices, its text is not sanitized while typing.
                            OutlinedTextField(
                                row.qty, { rows[i] = row.copy(qty = it) }, label = { Text("تعداد") }, singleLine = true,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                                modifier = Modifier.weight(0.8f).testTag("invoice_item_qty_$i")
                            )
                            OutlinedTextField(row.unit, { rows[i] = row.copy(unit = it) }, label = { Text("واحد") }, singleLine = true, modifier = Modifier.weight(0.8f))
                            MoneyField(
                                "قیمت واحد", row.price, { rows[i] = row.copy(price = it) }, currencyUnit,
                                Modifier.weight(1.4f).testTag("invoice_item_price_$i")
                            )
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedButton(onClick = { rows.add(ItemDraft()) }, modifier = Modifier.testTag("invoice_add_item_button")) {
                        Icon(Icons.Default.Add, contentDescription = null)
                        Text("ردیف جدید")
                    }
                    if (catalogItems.isNotEmpty()) {
                        Box {
                            OutlinedButton(onClick = { catalogMenu = true }) { Text("از کاتالوگ") }
                            DropdownMenu(expanded = catalogMenu, onDismissRequest = { catalogMenu = false }) {
                                // Items grouped under the built-in categories, then the custom ones.
                                (CatalogCategory.entries.map { it.name to it.labelFa } + catalogCategories.map { it to it }).forEach { (key, label) ->
                                    val inCategory = catalogItems.filter { it.category == key }
                                    // Built-in categories are keyed by enum name and shown with
                                    // labelFa, while custom ones use their name as both key and
                                    // label. A category with no items gets no header, and items
                                    // whose category is in neither list are not offered.
                                    if (inCategory.isNotEmpty()) {
                                        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
                                        // A pick fills the first row whose name and price are both
                                        // blank, or else appends a row. With rows [filled, empty],
                                        // the empty row is replaced; when every row is filled, a
                                        // new one is added. Quantity starts at 1.
                                        inCategory.forEach { c ->
                                            DropdownMenuItem(
                                                text = { Text("${c.name} • ${FinanceCalculator.formatCurrency(c.unitPrice, currencyUnit)}") },
                                                onClick = {
                                                    val blank = rows.indexOfFirst { it.name.isBlank() && it.price.isBlank() }
                                                    val draft = ItemDraft(c.name, "1", c.unit, displayAmountText(c.unitPrice, currencyUnit))
                                                    if (blank >= 0) rows[blank] = draft else rows.add(draft)
                                                    catalogMenu = false
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                HorizontalDivider()
                // The total comes from preview, so it follows every keystroke in item names,
                // quantities and prices.
                Text(
                    "جمع کل: ${FinanceCalculator.formatCurrency(preview.totalAmount, currencyUnit)}",
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.testTag("invoice_editor_total")
                )
                MoneyField("مبلغ پرداخت‌شده", paid, { paid = it }, currencyUnit, Modifier.fillMaxWidth().testTag("invoice_paid_field"))
                // The remaining amount and the status also come from preview, so they change as
                // the paid field is typed.
                Text(
                    "مانده: ${FinanceCalculator.formatCurrency(preview.remainingAmount, currencyUnit)} • ${preview.paymentStatusEnum.labelFa}",
                    style = MaterialTheme.typography.bodySmall
                )
                OutlinedTextField(notes, { notes = it }, label = { Text("توضیحات") }, modifier = Modifier.fillMaxWidth())

                // Voice note: record (asking for the microphone once), play back, or remove.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // While recording, only the stop button shows; play and remove stay hidden
                    // until the recording ends.
                    if (recorder.value != null) {
                        OutlinedButton(onClick = { stopRecording() }) {
                            Icon(Icons.Default.Stop, contentDescription = null)
                            Text("پایان ضبط")
                        }
                    } else {
                        // The RECORD_AUDIO request is launched only when the permission is not
                        // already held.
                        OutlinedButton(onClick = {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                startRecording()
                            } else {
                                micPermission.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        }) {
                            Icon(Icons.Default.Mic, contentDescription = null)
                            Text(if (voicePath.isBlank()) "ضبط شرح صوتی" else "ضبط دوباره")
                        }
                    }
                    if (voicePath.isNotBlank() && recorder.value == null) {
                        // Each tap restarts playback from the beginning with a new player.
                        TextButton(onClick = { playVoiceFile(context, voicePath, player) }) {
                            Text("پخش (${PersianDateUtil.toPersianDigits(voiceSec.toString())} ثانیه)")
                        }
                        // Removing clears the form's path and duration, so a record saved
                        // afterwards carries no note.
                        TextButton(onClick = { voicePath = ""; voiceSec = 0 }) { Text("حذف صدا") }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    if (recorder.value != null) stopRecording()
                    onSave(buildRecord())
                },
                enabled = !isMutating,
                modifier = Modifier.testTag("invoice_save_button")
            ) { Text("ذخیره فاکتور") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("انصراف") } }
    )
}

/** Plays a recorded note with the editor's one player, releasing the one before. */
private fun playVoiceFile(context: Context, path: String, player: androidx.compose.runtime.MutableState<MediaPlayer?>) {
    // The previous player is released first, so a second tap stops the first playback before
    // starting again.
    runCatching { player.value?.release() }
    // If setDataSource, prepare or start fails, a toast shows and the state becomes null, so the
    // next call has nothing to release.
    player.value = runCatching {
        MediaPlayer().apply {
            setDataSource(path)
            prepare()
            start()
        }
    }.onFailure { Toast.makeText(context, "پخش صدا با خطا مواجه شد.", Toast.LENGTH_SHORT).show() }.getOrNull()
}
