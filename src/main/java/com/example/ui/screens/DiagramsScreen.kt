package com.example.ui.screens

import android.content.Intent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.ConductorType
import com.example.domain.DahlanderWiringVariant
import com.example.domain.DesignerWindingType
import com.example.domain.StatorWindingDesign
import com.example.domain.StatorWindingDesigner
import com.example.domain.WindingCalculator
import com.example.domain.WindingPhaseId
import com.example.domain.WindingPhaseMode
import com.example.ui.viewmodel.DiagramMode
import com.example.ui.viewmodel.DiagramUiState
import com.example.ui.viewmodel.StatorCanvasViewType
import com.example.ui.viewmodel.TerminalCategoryFilter
import com.example.ui.viewmodel.TerminalDiagramPreset
import com.example.ui.viewmodel.ToolsViewModel
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** The colour a phase's coils are drawn in; the high-speed set of a two-speed winding is lighter. */
internal fun phaseColor(phase: WindingPhaseId?): Color = when (phase) {
    WindingPhaseId.U, WindingPhaseId.MAIN -> PhaseUColor
    WindingPhaseId.V -> PhaseVColor
    WindingPhaseId.W -> PhaseWColor
    WindingPhaseId.U2 -> Color(0xFFFDBA74)
    WindingPhaseId.V2 -> Color(0xFF7DD3FC)
    WindingPhaseId.W2 -> Color(0xFF86EFAC)
    WindingPhaseId.AUX -> AuxPhaseColor
    null -> Color(0xFF475569)
}

/**
 * The diagrams tab: terminal-box wiring (category filter, preset, toggles, drawing and checklist)
 * or the stator winding designer (inputs, presets, linear or polar drawing with highlights, copper
 * weight and sharing), both driven by [viewModel]'s diagram state.
 */
@Composable
fun DiagramsScreen(
    state: DiagramUiState,
    viewModel: ToolsViewModel,
    modifier: Modifier = Modifier
) {
    Column(
        modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            DiagramMode.entries.forEachIndexed { index, mode ->
                SegmentedButton(
                    selected = state.mode == mode,
                    onClick = { viewModel.setDiagramMode(mode) },
                    shape = SegmentedButtonDefaults.itemShape(index, DiagramMode.entries.size),
                    label = { Text(mode.labelFa, maxLines = 1) }
                )
            }
        }
        if (state.loadedMotorTitle.isNotBlank()) Note(state.loadedMotorTitle, MaterialTheme.colorScheme.primary)
        when (state.mode) {
            DiagramMode.TERMINAL_WIRING -> TerminalWiring(state, viewModel)
            DiagramMode.STATOR_SLOTS -> StatorDesigner(state, viewModel)
        }
    }
}

@Composable
private fun TerminalWiring(state: DiagramUiState, viewModel: ToolsViewModel) {
    val preset = state.preset
    ChoiceRow("دسته", TerminalCategoryFilter.entries, state.terminalFilter, { it.labelFa }, viewModel::setTerminalFilter)
    val presets = TerminalDiagramPreset.entries.filter {
        state.terminalFilter == TerminalCategoryFilter.ALL || it.category == state.terminalFilter
    }
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items(presets) { p ->
            FilterChip(selected = p == preset, onClick = { viewModel.setDiagramPreset(p) }, label = { Text(p.shortFa) })
        }
    }
    ToolCard(preset.titleFa) {
        Note(preset.subtitleFa)
        if (preset.supportsDirectionToggle) SwitchRow("چپ‌گرد (CCW)", state.reverseDirection) { viewModel.toggleDiagramDirection() }
        if (preset.supportsSpeedToggle) SwitchRow("دور تند", state.highSpeedSelected) { viewModel.toggleDiagramSpeed() }
        if (preset.supportsVoltageToggle) SwitchRow("ولتاژ بالا / قطع DC", state.highVoltageSelected) { viewModel.toggleDiagramVoltage() }
        val textMeasurer = rememberTextMeasurer()
        Canvas(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.45f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF0F172A))
        ) {
            drawTerminalPresetCanvas(textMeasurer, state)
        }
        terminalPresetChecklist(preset, state.highSpeedSelected, state.highVoltageSelected, state.reverseDirection)
            .forEach { (title, text) ->
                Column {
                    Text(title, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelLarge)
                    Text(text, style = MaterialTheme.typography.bodySmall)
                }
            }
    }
}

@Composable
private fun StatorDesigner(state: DiagramUiState, viewModel: ToolsViewModel) {
    val design = state.design
    val context = LocalContext.current
    ToolCard("طراحی شیار و کلاف") {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            IntField("شیار", state.statorSlots, 12..120, Modifier.weight(1f)) { viewModel.updateStatorDesigner(slots = it) }
            IntField("قطب", state.statorPoles, 2..24, Modifier.weight(1f)) { viewModel.updateStatorDesigner(poles = it) }
        }
        ChoiceRow("حالت", WindingPhaseMode.entries, state.phaseMode, { it.labelFa }) { viewModel.updateStatorDesigner(phaseMode = it) }
        when (state.phaseMode) {
            WindingPhaseMode.DAHLANDER -> {
                val presets = StatorWindingDesigner.dahlanderPolePresets
                ChoiceRow("قطب‌ها", presets, presets.firstOrNull { it.lowPoles == state.statorPoles && it.highPoles == state.statorSecondaryPoles }, { it.labelFa }) {
                    viewModel.updateStatorDesigner(poles = it.lowPoles, secondaryPoles = it.highPoles)
                }
                ChoiceRow("سربندی دالاندر", DahlanderWiringVariant.entries, state.dahlanderVariant, { it.shortFa }) { viewModel.updateStatorDesigner(dahlanderVariant = it) }
            }
            WindingPhaseMode.TWO_SPEED_SEPARATE -> {
                val presets = StatorWindingDesigner.twoSpeedSeparatePresets
                ChoiceRow("قطب‌ها", presets, presets.firstOrNull { it.lowPoles == state.statorPoles && it.highPoles == state.statorSecondaryPoles }, { it.labelFa }) {
                    viewModel.updateStatorDesigner(poles = it.lowPoles, secondaryPoles = it.highPoles)
                }
            }
            else -> Unit
        }
        ChoiceRow("سبک سیم‌پیچی", DesignerWindingType.entries, state.windingType, { it.shortFa }) { viewModel.updateStatorDesigner(windingType = it) }
        val connections = StatorWindingDesigner.availableGroupInterconnections(
            state.statorSlots, state.statorPoles, state.phaseMode, state.windingType, state.splitOddQGroups
        )
        ChoiceRow("اتصال گروه‌ها", connections, design.groupConnection, { it.shortFa }) { viewModel.updateStatorDesigner(groupConn = it) }
        val pitches = listOf(null) + StatorWindingDesigner.availablePitchPresets(state.statorSlots, state.statorPoles).map { it.actualSpanSlots }
        val pitchLabels = StatorWindingDesigner.availablePitchPresets(state.statorSlots, state.statorPoles).associate { it.actualSpanSlots to it.label }
        ChoiceRow("گام کلاف", pitches, state.customPitchSlots, { it?.let { span -> pitchLabels[span] } ?: "خودکار" }) { viewModel.updateStatorDesigner(customPitchSlots = it) }
        ToolField("گام‌های دلخواه (مثلاً 1-10,1-8)", state.customStepPitchesInput) { viewModel.updateStatorDesigner(customStepPitchesInput = it) }
        ChoiceRow("فرکانس", listOf(50, 60), state.statorFrequencyHz, { "$it Hz" }) { viewModel.updateStatorDesigner(frequencyHz = it) }
        if (StatorWindingDesigner.isSplitOddQEligible(state.statorSlots, state.statorPoles, state.phaseMode)) {
            SwitchRow("تقسیم گروه‌های q فرد", state.splitOddQGroups ?: design.splitOddQGroups) { viewModel.updateStatorDesigner(splitOddQGroups = it) }
        }
    }

    ToolCard("نقشه ${design.slots} شیار • ${design.polesDisplayFa}") {
        ChoiceRow("نما", StatorCanvasViewType.entries, state.statorViewType, { it.labelFa }, viewModel::setStatorViewType)
        SwitchRow("نمادهای هوشمند (سرها و پلاریته)", state.showSmartSymbols) { viewModel.toggleSmartSymbols() }
        val phases = design.coils.map { it.phase }.distinct()
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            phases.forEach { phase ->
                FilterChip(
                    selected = state.highlightedPhase == phase,
                    onClick = { viewModel.setHighlightedPhase(phase) },
                    label = { Text(phase.shortCode) },
                    leadingIcon = { Spot(phaseColor(phase)) }
                )
            }
        }
        if (state.phaseMode == WindingPhaseMode.TWO_SPEED_SEPARATE) {
            ChoiceRow("سیم‌پیچ", listOf(0, 1, 2), state.highlightedSpeedTier, { listOf("هر دو", "دور کند", "دور تند")[it] }, viewModel::setHighlightedSpeedTier)
        }
        val textMeasurer = rememberTextMeasurer()
        val polar = state.statorViewType == StatorCanvasViewType.POLAR_CIRCULAR
        Canvas(
            Modifier
                .fillMaxWidth()
                .then(if (polar) Modifier.aspectRatio(1f) else Modifier.height(220.dp))
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF0F172A))
                .clipToBounds()
        ) {
            if (polar) drawStatorPolar(design, state, textMeasurer) else drawStatorLinear(design, state, textMeasurer)
        }
        ResultLine("دور سنکرون", design.rpmDisplayFa)
        ResultLine("گام قطبی / q", "${WindingCalculator.formatOneDec(design.polePitchSlots)} / ${WindingCalculator.formatOneDec(design.coilsPerGroup)}")
        ResultLine("گام کلاف", "1-${design.coilPitchSlots + 1} (${design.pitchRatioLabel})")
        ResultLine("Kp × Kd = Kw", "${WindingCalculator.formatArea(design.pitchFactorKp)} × ${WindingCalculator.formatArea(design.distributionFactorKd)} = ${WindingCalculator.formatArea(design.windingFactorKw)}")
        ResultLine("گروه در هر فاز", "${design.groupsPerPhase} • ${design.groupConnection.shortFa}")
        Note(design.diagnosticNote)
        design.leadSummaries.forEach { lead ->
            ResultLine(lead.phase.labelFa, "${lead.startLeadName} (${lead.startSlot}) → ${lead.endLeadName} (${lead.endSlot})")
        }
        Button(
            onClick = {
                val send = Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, design.toShareableSummary())
                context.startActivity(Intent.createChooser(send, "ارسال نقشه سیم‌پیچی"))
            },
            modifier = Modifier.fillMaxWidth()
        ) { Text("اشتراک‌گذاری نقشه") }
    }

    ToolCard("وزن سیم این نقشه") {
        ToolField("سیم (مثلاً 1x0.90)", state.calcWireSpec) { viewModel.updateDiagramWindingCalc(wireSpec = it) }
        ToolField("دور هر گام (مثلاً 40 یا 33,31,29)", state.calcTurnsInput) { viewModel.updateDiagramWindingCalc(turnsInput = it) }
        ToolField("طول هسته (mm)", state.calcCoreLengthMm) { viewModel.updateDiagramWindingCalc(coreLengthMm = it) }
        ToolField("قطر داخلی استاتور (mm)", state.calcBoreDiameterMm) { viewModel.updateDiagramWindingCalc(boreDiameterMm = it) }
        ToolField("درصد پرت", state.calcWastePercent) { viewModel.updateDiagramWindingCalc(wastePercent = it) }
        ChoiceRow("جنس هادی", ConductorType.entries, state.calcConductorType, { it.labelFa }) { viewModel.updateDiagramWindingCalc(conductorType = it) }
        val metrics = remember(design, state.calcWireSpec, state.calcTurnsInput, state.calcCoreLengthMm, state.calcBoreDiameterMm, state.calcWastePercent, state.calcConductorType) {
            // The inputs are read as the 3D tool reads them: turns per step split on , ، - / or
            // space, waste clamped to 0..20 % (5.5 when unreadable).
            WindingCalculator.calculateDesignWindingMetrics(
                design = design,
                wireSpec = state.calcWireSpec,
                turnsPerStepList = WindingCalculator.normalizeDigits(state.calcTurnsInput)
                    .split(",", "،", "-", "/", " ")
                    .mapNotNull { it.trim().toIntOrNull()?.takeIf { n -> n > 0 } },
                coreLengthMm = WindingCalculator.normalizeDigits(state.calcCoreLengthMm).toDoubleOrNull() ?: 0.0,
                boreDiameterMm = WindingCalculator.normalizeDigits(state.calcBoreDiameterMm).toDoubleOrNull() ?: 0.0,
                conductorType = state.calcConductorType,
                wastePercent = WindingCalculator.normalizeDigits(state.calcWastePercent).toDoubleOrNull()?.coerceIn(0.0, 20.0) ?: 5.5
            )
        }
        MetricsLines(metrics)
    }
}

@Composable
private fun Spot(color: Color) {
    Canvas(Modifier.size(10.dp).clip(CircleShape)) { drawCircle(color) }
}

/** Whether [phase] is drawn at full strength under the current phase or speed-tier highlight. */
private fun isLit(phase: WindingPhaseId?, state: DiagramUiState): Boolean {
    val highSet = phase == WindingPhaseId.U2 || phase == WindingPhaseId.V2 || phase == WindingPhaseId.W2
    return when {
        state.highlightedPhase != null -> phase == state.highlightedPhase
        state.highlightedSpeedTier == 1 -> !highSet
        state.highlightedSpeedTier == 2 -> highSet
        else -> true
    }
}

private fun DrawScope.label(textMeasurer: TextMeasurer, text: String, center: Offset, color: Color, sizeSp: Float = 8f) {
    val m = textMeasurer.measure(text, TextStyle(color = color, fontSize = sizeSp.sp, fontWeight = FontWeight.Bold))
    drawText(m, topLeft = Offset(center.x - m.size.width / 2f, center.y - m.size.height / 2f))
}

/**
 * The developed (linear) view: one column per slot coloured by its top and bottom layer, and each
 * coil as an arc over the slots from its start to its end slot, higher for wider spans.
 */
private fun DrawScope.drawStatorLinear(design: StatorWindingDesign, state: DiagramUiState, textMeasurer: TextMeasurer) {
    val n = design.slots
    val dx = size.width / (n + 1)
    fun x(slot: Int) = dx * slot
    val slotTop = size.height * 0.62f
    val slotBottom = size.height * 0.86f
    val mid = (slotTop + slotBottom) / 2f
    for (s in 1..n) {
        val top = design.slotAssignmentsTop.getOrNull(s - 1)
        val bottom = design.slotAssignmentsBottom.getOrNull(s - 1) ?: top
        val w = dx * 0.6f
        drawRect(phaseColor(top).copy(alpha = if (isLit(top, state)) 1f else 0.2f), Offset(x(s) - w / 2, slotTop), androidx.compose.ui.geometry.Size(w, mid - slotTop))
        drawRect(phaseColor(bottom).copy(alpha = if (isLit(bottom, state)) 1f else 0.2f), Offset(x(s) - w / 2, mid), androidx.compose.ui.geometry.Size(w, slotBottom - mid))
        if (state.showSmartSymbols) {
            design.slotPolarityPositive.getOrNull(s - 1)?.let { positive ->
                label(textMeasurer, if (positive) "↑" else "↓", Offset(x(s), slotBottom + 8.dp.toPx()), Color(0xFFCBD5E1), 7f)
            }
        }
        if (n <= 48 || s % 2 == 1) label(textMeasurer, "$s", Offset(x(s), size.height - 7.dp.toPx()), Color(0xFF94A3B8), 6.5f)
    }
    val maxSpan = design.coils.maxOfOrNull { it.spanSlots }?.coerceAtLeast(1) ?: 1
    design.coils.forEach { coil ->
        val forward = ((coil.endSlot - coil.startSlot) % n + n) % n
        val (from, span) = if (forward <= n / 2) coil.startSlot to forward else coil.endSlot to n - forward
        val height = (slotTop - 24.dp.toPx()) * span / maxSpan
        val color = phaseColor(coil.phase).copy(alpha = if (isLit(coil.phase, state)) 1f else 0.15f)
        for (shift in listOf(0, -n)) {
            val x1 = x(from + shift)
            val x2 = x(from + span + shift)
            if (x2 < 0f) continue
            val path = Path().apply {
                moveTo(x1, slotTop)
                cubicTo(x1, slotTop - height, x2, slotTop - height, x2, slotTop)
            }
            drawPath(path, color, style = Stroke(width = 2.dp.toPx()))
        }
    }
    if (state.showSmartSymbols) {
        design.leadSummaries.forEach { lead ->
            val color = phaseColor(lead.phase)
            label(textMeasurer, lead.startLeadName, Offset(x(lead.startSlot), 10.dp.toPx()), color, 8.5f)
            label(textMeasurer, lead.endLeadName, Offset(x(lead.endSlot), 22.dp.toPx()), color, 8.5f)
        }
    }
}

/**
 * The circular view: the slots round the bore coloured by their top layer and each coil as a
 * chord bowed towards the centre, deeper for wider spans.
 */
private fun DrawScope.drawStatorPolar(design: StatorWindingDesign, state: DiagramUiState, textMeasurer: TextMeasurer) {
    val n = design.slots
    val c = center
    val r = size.minDimension * 0.40f
    fun angle(slot: Int) = 2.0 * PI * (slot - 1) / n - PI / 2
    fun at(slot: Int, radius: Float) = Offset(
        c.x + (radius * cos(angle(slot))).toFloat(),
        c.y + (radius * sin(angle(slot))).toFloat()
    )
    drawCircle(Color(0xFF334155), r, c, style = Stroke(width = 1.dp.toPx()))
    design.coils.forEach { coil ->
        val color = phaseColor(coil.phase).copy(alpha = if (isLit(coil.phase, state)) 1f else 0.15f)
        val a = at(coil.startSlot, r)
        val b = at(coil.endSlot, r)
        val depth = 1f - 0.5f * coil.spanSlots.toFloat() / n
        val ctrl = Offset(c.x + ((a.x + b.x) / 2f - c.x) * depth, c.y + ((a.y + b.y) / 2f - c.y) * depth)
        val path = Path().apply {
            moveTo(a.x, a.y)
            quadraticTo(ctrl.x, ctrl.y, b.x, b.y)
        }
        drawPath(path, color, style = Stroke(width = 1.8.dp.toPx()))
    }
    for (s in 1..n) {
        val top = design.slotAssignmentsTop.getOrNull(s - 1)
        drawCircle(phaseColor(top).copy(alpha = if (isLit(top, state)) 1f else 0.2f), 3.5.dp.toPx(), at(s, r))
        if (n <= 48 || s % 2 == 1) label(textMeasurer, "$s", at(s, r + 10.dp.toPx()), Color(0xFF94A3B8), 6.5f)
    }
    if (state.showSmartSymbols) {
        design.leadSummaries.forEach { lead ->
            label(textMeasurer, lead.startLeadName, at(lead.startSlot, r + 22.dp.toPx()), phaseColor(lead.phase), 8.5f)
            label(textMeasurer, lead.endLeadName, at(lead.endSlot, r - 14.dp.toPx()), phaseColor(lead.phase), 8.5f)
        }
    }
    label(textMeasurer, design.rpmDisplayFa, c, Color(0xFFFBBF24), 9f)
}
