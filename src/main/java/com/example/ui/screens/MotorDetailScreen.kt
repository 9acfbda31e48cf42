package com.example.ui.screens

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.JobStatus
import com.example.data.MotorCategory
import com.example.data.MotorRecord
import com.example.data.WindingStyle
import com.example.data.WorkshopInvoiceSettings
import com.example.data.WorkshopPreferences
import com.example.domain.CustomerReadyNotifier
import com.example.domain.MotorDossierPdfGenerator
import com.example.domain.PersianDateUtil
import com.example.domain.WindingCalculator
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.UiState

/**
 * One motor's job card: its sections, the status stages, edit/duplicate/delete, the text and PDF
 * dossier, and the ready-for-pickup message by SMS or WhatsApp.
 */
@Composable
fun MotorDetailScreen(
    motorId: String,
    viewModel: MainViewModel,
    prefs: WorkshopPreferences,
    onEdit: (String) -> Unit,
    onDuplicate: (String, MotorCategory) -> Unit,
    onDeleted: () -> Unit,
    onOpenDiagram: (MotorRecord) -> Unit,
    onMakeInvoice: (MotorRecord) -> Unit,
    canAccessTechnicalWrite: Boolean,
    onRequireSubscription: () -> Unit,
) {
    val context = LocalContext.current
    val state by viewModel.motorsState.collectAsStateWithLifecycle()
    val settings by prefs.invoiceSettings.collectAsStateWithLifecycle(initialValue = WorkshopInvoiceSettings())
    var confirmDelete by remember { mutableStateOf(false) }
    val motor = (state as? UiState.Success)?.data?.firstOrNull { it.id == motorId }
    if (motor == null) {
        Text(
            if (state is UiState.Loading) "در حال بارگذاری…" else "این پرونده پیدا نشد.",
            modifier = Modifier.padding(24.dp),
        )
        return
    }
    val toast: (String) -> Unit = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    val readyMsg = CustomerReadyNotifier.buildReadyPickupMessage(motor, settings.shopName, null, settings.currencyUnit)

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(motor.title.ifBlank { motor.categoryEnum.labelFa }, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "${motor.categoryEnum.labelFa} • ثبت: ${PersianDateUtil.formatShamsi(motor.createdAt)} • کد: ${motor.id.take(8).uppercase()}",
            style = MaterialTheme.typography.bodySmall,
        )
        ActionRow {
            JobStatus.getWorkshopSelectableStages().forEach { stage ->
                FilterChip(
                    selected = motor.statusEnum == stage,
                    onClick = { if (canAccessTechnicalWrite) viewModel.updateJobStatus(motor.id, stage) else onRequireSubscription() },
                    label = { Text(stage.labelFa) },
                )
            }
        }
        detailSections(motor).forEach { (title, rows) -> DetailSection(title, rows) }

        ActionRow {
            OutlinedButton(onClick = { onEdit(motor.id) }) { Text("ویرایش") }
            OutlinedButton(onClick = { onDuplicate(motor.id, motor.categoryEnum) }) { Text("کپی به پرونده جدید") }
            OutlinedButton(onClick = { if (canAccessTechnicalWrite) confirmDelete = true else onRequireSubscription() }) { Text("حذف") }
            OutlinedButton(onClick = { onOpenDiagram(motor) }) { Text("نقشه سیم‌پیچی") }
            OutlinedButton(onClick = { onMakeInvoice(motor) }) { Text("صدور فاکتور") }
        }
        ActionRow {
            OutlinedButton(onClick = {
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, motor.toShareableText())
                }
                context.startActivity(Intent.createChooser(send, "اشتراک مشخصات موتور"))
            }) { Text("اشتراک متنی") }
            OutlinedButton(onClick = {
                if (!MotorDossierPdfGenerator.printArchiveDossier(context, motor, settings.shopName)) toast("ساخت PDF پرونده انجام نشد.")
            }) { Text("چاپ PDF پرونده") }
            OutlinedButton(onClick = {
                if (!MotorDossierPdfGenerator.shareArchiveDossierPdf(context, motor, settings.shopName)) toast("ساخت PDF پرونده انجام نشد.")
            }) { Text("اشتراک PDF") }
        }
        Text("پیام آماده تحویل", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        Text(readyMsg, style = MaterialTheme.typography.bodySmall)
        ActionRow {
            OutlinedButton(onClick = SmsReadyAction(context, motor, readyMsg, toast)) { Text("پیامک") }
            OutlinedButton(onClick = WhatsappReadyAction(context, motor, readyMsg, toast)) { Text("واتساپ") }
        }
    }

    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text("حذف پرونده") },
            text = { Text("پرونده «${motor.title}» برای همیشه حذف شود؟") },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    viewModel.deleteMotor(motor.id, onDeleted)
                }) { Text("حذف شود") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("انصراف") } },
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ActionRow(content: @Composable () -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { content() }
}

/** A titled card of label/value rows. */
@Composable
private fun DetailSection(title: String, rows: List<Pair<String, String>>) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            rows.forEach { (label, value) ->
                Row {
                    Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    Text(value, modifier = Modifier.weight(1.4f), style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

/** The record's sections with their filled rows (blank values and zeros left out, empty sections dropped). */
private fun detailSections(m: MotorRecord): List<Pair<String, List<Pair<String, String>>>> {
    fun num(v: Double, unit: String = "") = if (v > 0) "$v$unit" else ""
    fun num(v: Long, unit: String = "") = if (v > 0) "$v$unit" else ""
    fun yes(b: Boolean) = if (b) "دارد" else ""
    val sections = listOf(
        "مشتری و پذیرش" to listOf(
            "مشتری" to m.customerName, "واحد" to m.customerUnit, "تلفن" to m.customerPhone,
            "برند و مدل" to m.brandModel, "هزینه برآوردی" to num(m.estimatedCost, " تومان"), "گارانتی (ماه)" to num(m.warrantyMonths),
        ),
        "پلاک موتور" to listOf(
            "توان" to "${m.powerKw} kW / ${m.powerHp} HP",
            "ولتاژ" to listOf(m.voltage, m.secondaryVoltage).filter { it.isNotBlank() }.joinToString(" / "),
            "جریان نامی" to listOf(num(m.amperage), num(m.secondaryAmperage)).filter { it.isNotBlank() }.joinToString(" / "),
            "روتور U2 / I2" to listOf(m.rotorVoltageU2, num(m.rotorAmpsI2)).filter { it.isNotBlank() }.joinToString(" / "),
            "فرکانس" to num(m.frequencyHz, " Hz"), "دور" to "${m.rpm} RPM (${m.polesDisplayFa()})",
        ),
        "سیم‌پیچی و شیار" to listOf(
            "شیار" to num(m.slotCount), "طول × قطر هسته" to if (m.coreLengthMm > 0 || m.boreDiameterMm > 0) "${m.coreLengthMm} × ${m.boreDiameterMm} mm" else "",
            "جنس سیم" to m.conductorEnum.labelFa, "سربندی" to m.connectionEnum.labelFa,
            "چیدمان" to (if (m.windingLayers == 2L || m.windingStyleEnum == WindingStyle.TWO_LAYER) "دوطبقه" else "تک‌طبقه") + " - " + m.windingStyleEnum.labelFa,
            "مدار موازی" to num(m.parallelPaths), "کلاس عایق" to m.insulationClass,
            "سیم اصلی" to m.mainWireSpec, "دور اصلی" to m.mainTurns, "گام اصلی" to m.mainPitch,
            "اندازه کلاف اصلی" to m.mainCoilSizeCm, "اتصال گروه اصلی" to m.mainGroupConn,
            "وزن اصلی" to if (m.mainWeightGrams > 0) WindingCalculator.formatKgLabel(m.mainWeightGrams) else "",
        ),
        "سیم‌پیچ کمکی و خازن" to if (!m.showsAuxiliaryAndCapSection) emptyList() else listOf(
            "سیم کمکی" to m.auxWireSpec, "دور کمکی" to m.auxTurns, "گام کمکی" to m.auxPitch,
            "اندازه کلاف کمکی" to m.auxCoilSizeCm, "اتصال گروه کمکی" to m.auxGroupConn,
            "وزن کمکی" to if (m.auxWeightGrams > 0) WindingCalculator.formatKgLabel(m.auxWeightGrams) else "",
            "خازن دائم" to num(m.runCapUf, " µF"), "خازن استارت" to num(m.startCapUf, " µF"),
            "پلاتین" to yes(m.centrifugalSwitch), "محافظ حرارتی" to yes(m.thermalProtector),
        ),
        "قطعات" to listOf(
            "نوع خاص" to m.specialSubType, "بلبرینگ بالا" to m.upperBearing, "بلبرینگ پایین" to m.lowerBearing,
            "سیل مکانیکی" to m.mechanicalSeal, "کاسه‌نمد" to m.oilSeal,
            "ترمز" to if (m.hasBrake) "${m.brakeVoltage} • ${m.brakeRectifierEnum.labelFa}" else "",
        ),
        "پمپ" to if (!m.categoryEnum.isPump) emptyList() else listOf(
            "فاز" to if (m.pumpSinglePhase) "تک‌فاز" else "سه‌فاز", "خنک‌کاری" to m.coolingEnum.labelFa,
            "روکش سیم" to m.wireSheathType, "پروانه" to m.impellerType, "هد" to num(m.headMeters, " m"),
            "آبدهی" to m.flowRate, "کابل" to m.cableSpec, "فلوتر" to yes(m.floatSwitchEquipped),
        ),
        "علت خرابی" to m.burnoutCauseEnums.map { it.labelFa to it.adviceFa },
        "کنترل کیفیت نهایی" to listOf(
            "مگر" to m.meggerMohm, "آمپر بی‌باری" to num(m.noLoadAmps, " A"),
            "اهم فازها U/V/W" to if (m.qaPhaseU > 0 || m.qaPhaseV > 0 || m.qaPhaseW > 0) "${m.qaPhaseU} / ${m.qaPhaseV} / ${m.qaPhaseW} Ω" else "",
            "دما" to num(m.qaTempC, " °C"), "لرزش نرمال" to yes(m.qaVibrationOk), "تایید نهایی" to yes(m.qaPassed),
        ),
        "یادداشت" to listOf("یادداشت فنی" to m.notes),
    )
    return sections.map { (title, rows) -> title to rows.filter { it.second.isNotBlank() } }.filter { it.second.isNotEmpty() }
}
