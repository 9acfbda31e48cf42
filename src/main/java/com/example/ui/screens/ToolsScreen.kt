/*
 * Lays out the engineering calculators: a tab row picks one tool, and the tool shows a card of
 * inputs followed by a card of results. Each input sends its raw text, choice or toggle to a
 * ToolsViewModel update method. The figures shown are read back from ToolsUiState, so the tools
 * are views over state and do no arithmetic here. The only exception is ParallelPathsTool, which
 * asks the view model for its output directly. The builders at the end of the file (card, fields,
 * chip row, switch, stepper, result line, note, warning, match list) give every tool the same
 * layout and formatting.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.ConductorType
import com.example.domain.DesignerWindingType
import com.example.domain.InsulationWindingDuty
import com.example.domain.SlotShape
import com.example.domain.ThermalInsulationClass
import com.example.domain.WindingCalculator
import com.example.domain.WindingPhaseMode
import com.example.domain.WireEquivalentMatch
import com.example.ui.components.LtrMonoText
import com.example.ui.theme.amberWarning
import com.example.ui.theme.copperPrimary
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.roseError
import com.example.ui.viewmodel.EngineeringToolTab
import com.example.ui.viewmodel.ToolsUiState
import com.example.ui.viewmodel.ToolsViewModel

/**
 * These three short helpers forward to WindingCalculator formatters, so every tool formats
 * diameters, areas and one-decimal values the same way.
 */
private fun mm(value: Double) = WindingCalculator.formatMm(value)
/**
 * Areas in mm² go through WindingCalculator.formatArea.
 */
private fun area(value: Double) = WindingCalculator.formatArea(value)
/**
 * Currents, weights, percentages and other one-decimal figures go through
 * WindingCalculator.formatOneDec.
 */
private fun one(value: Double) = WindingCalculator.formatOneDec(value)

/**
 * The engineering calculators: a tab strip over [EngineeringToolTab] and the active tool's inputs
 * (each written straight to [viewModel]) with the results held in [state].
 */
@Composable
fun ToolsScreen(
    state: ToolsUiState,
    viewModel: ToolsViewModel,
    modifier: Modifier = Modifier
) {
    // The tab row sits above the scrolling area, so it stays fixed while a tool's content scrolls.
    Column(modifier.fillMaxSize()) {
        // The selected index is the ordinal of the active tab. The tabs are built from
        // EngineeringToolTab.entries, so index and enum stay aligned even if the enum is
        // reordered.
        ScrollableTabRow(selectedTabIndex = state.activeTab.ordinal, edgePadding = 8.dp) {
            // Tapping a tab only tells the view model. The highlight and the content change once
            // state.activeTab comes back with the new value.
            EngineeringToolTab.entries.forEach { tab ->
                Tab(
                    selected = state.activeTab == tab,
                    onClick = { viewModel.selectTab(tab) },
                    text = { Text(tab.titleFa) }
                )
            }
        }
        // A single scroll state is remembered at this call site for all tabs, so switching tabs
        // keeps the current scroll offset rather than starting at the top.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Each tab maps to one tool composable, and every tool receives the same state and
            // view model.
            when (state.activeTab) {
                EngineeringToolTab.WIRE_CONVERTER -> WireConverterTool(state, viewModel)
                EngineeringToolTab.AL_TO_CU -> MetalTool(state, viewModel)
                EngineeringToolTab.INSULATION -> InsulationTool(state, viewModel)
                EngineeringToolTab.SLOT_FILL -> SlotFillTool(state, viewModel)
                EngineeringToolTab.WIRE_WEIGHT_3D -> WireWeight3dTool(state, viewModel)
                // The star-delta tab stacks two cards: the star-delta converter, then the
                // parallel-path calculator.
                EngineeringToolTab.STAR_DELTA -> {
                    StarDeltaTool(state, viewModel)
                    ParallelPathsTool(state, viewModel)
                }
                EngineeringToolTab.VOLTAGE_FREQ -> VoltageFreqTool(state, viewModel)
                EngineeringToolTab.OUTPUT_LEAD -> OutputLeadTool(state, viewModel)
                EngineeringToolTab.CABLE_DROP -> CableTool(state, viewModel)
                EngineeringToolTab.CAP_CURRENT -> CapacitorTool(state, viewModel)
            }
        }
    }
}

/**
 * Wire conversion: the wire text, a current density, an optional strand count and AWG/SWG steppers
 * all go to the view model, which fills state.wireResult.
 */
@Composable
private fun WireConverterTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("تبدیل سیم تک‌رشته و چندرشته") {
        ToolField("سیم (مثلاً 1.00 یا 2x0.85)", state.wireInput, onValueChange = wireInputChangedHandler(viewModel))
        // A chip is selected only when its value equals state.currentDensity. A density that is
        // not in this list shows no selected chip.
        ChoiceRow("چگالی جریان (A/mm²)", listOf(3.5, 4.0, 4.5, 5.0, 5.5, 6.0), state.currentDensity, { one(it) }, viewModel::onCurrentDensityChanged)
        // The null option is labelled as automatic and is sent to the view model as null.
        ChoiceRow("تعداد رشته دلخواه", listOf(null, 1, 2, 3, 4), state.wireDesiredStrands, { it?.toString() ?: "خودکار" }, viewModel::onWireDesiredStrandsChanged)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Stepper does not clamp, so the bounds are enforced here. For example, pressing minus
            // at SWG 10 sends 9, which coerceIn turns back into 10, and pressing plus at AWG 40
            // sends 41, which becomes 40.
            Stepper("AWG", state.selectedAwg) { viewModel.onSelectAwg(it.coerceIn(0, 40)) }
            Stepper("SWG", state.selectedSwg) { viewModel.onSelectSwg(it.coerceIn(10, 40)) }
        }
    }
    // A null result replaces all figures with a single warning that the wire spec could not be
    // read.
    val r = state.wireResult
    ToolCard("نتیجه") {
        if (r == null) {
            Warning("مشخصات سیم خوانده نشد")
        } else {
            ResultLine("سطح مقطع کل", "${area(r.totalAreaMm2)} mm²")
            ResultLine("قطر معادل تک‌رشته", "Ø ${mm(r.equivalentSingleDiameterMm)} mm")
            ResultLine("نزدیک‌ترین قطر استاندارد", "Ø ${mm(r.nearestStandardSingleMm)} mm")
            ResultLine("نزدیک‌ترین شماره", "AWG ${r.nearestAwg} • SWG ${r.nearestSwg}")
            ResultLine("مقاومت مس / آلومینیوم", "${one(r.copperResistancePerKm)} / ${one(r.aluminumResistancePerKm)} Ω/km")
            ResultLine("وزن ۱۰۰ متر مس / آلومینیوم", "${one(r.copperWeightGramsPer100m)} / ${one(r.aluminumWeightGramsPer100m)} g")
            ResultLine("جریان مجاز", "${one(r.ampacityAtDensity)} A")
            // Matches draws nothing at all for an empty list, header included.
            Matches(r.equivalents)
        }
    }
}

/**
 * Aluminium-copper conversion: a source wire, a direction, an equal-resistance switch and an
 * optional strand count feed state.metalResult.
 */
@Composable
private fun MetalTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("تبدیل آلومینیوم ⇄ مس") {
        ToolField("سیم مبدأ (مثلاً 1x0.95)", state.metalSourceWire, onValueChange = metalSourceWireChangedHandler(viewModel))
        // The option false means aluminium to copper and true means copper to aluminium. This
        // matches the chip labels.
        ChoiceRow("جهت تبدیل", listOf(false, true), state.fromCopperToAluminum, { if (it) "مس ← آلومینیوم" else "آلومینیوم ← مس" }, viewModel::onMetalDirectionChanged)
        SwitchRow("مقاومت برابر بماند", state.keepResistanceEqual, viewModel::onKeepResistanceModeChanged)
        ChoiceRow("تعداد رشته دلخواه", listOf(null, 1, 2, 3, 4), state.metalDesiredStrands, { it?.toString() ?: "خودکار" }, viewModel::onMetalDesiredStrandsChanged)
    }
    val r = state.metalResult
    ToolCard("نتیجه") {
        if (r == null) {
            Warning("مشخصات سیم خوانده نشد")
        } else {
            ResultLine("سطح مقطع مبدأ", "${area(r.sourceAreaMm2)} mm² • Ø ${mm(r.sourceEquivalentDiameterMm)}")
            ResultLine("سطح مقطع لازم", "${area(r.targetIdealAreaMm2)} mm²")
            ResultLine("قطر ایده‌آل", "Ø ${mm(r.targetIdealDiameterMm)} mm")
            ResultLine("وزن نسبت به مبدأ", "${one(r.weightMultiplierPercent)} %")
            ResultLine("تغییر مقاومت", "${one(r.resistanceChangePercent)} %")
            // The slot-space warning appears only when the result sets slotFillWarning.
            if (r.slotFillWarning) Warning("سیم حجیم‌تر می‌شود؛ فضای شیار را بررسی کنید")
            // Note skips blank text, so a result without a turn-adjustment note adds nothing here.
            Note(r.suggestedTurnAdjustmentNote)
            Matches(r.recommendedMatches)
        }
    }
}

/**
 * Slot insulation: each input calls updateInsulationCalc with only the one named argument that
 * changed.
 */
@Composable
private fun InsulationTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("عایق‌بندی شیار و کلاس حرارتی") {
        ChoiceRow("کلاس حرارتی", ThermalInsulationClass.entries, state.insThermalClass, { it.labelFa }) { viewModel.updateInsulationCalc(thermalClass = it) }
        ChoiceRow("نوع سیم‌پیچی", InsulationWindingDuty.entries, state.insWindingDuty, { it.shortFa }) { viewModel.updateInsulationCalc(windingDuty = it) }
        ToolField("ولتاژ کار (V)", state.insVoltageInput) { viewModel.updateInsulationCalc(voltageInput = it) }
        ToolField("توان (kW)", state.insPowerKwInput) { viewModel.updateInsulationCalc(powerKwInput = it) }
        ToolField("طول هسته (mm)", state.insCoreLengthMm) { viewModel.updateInsulationCalc(coreLengthMm = it) }
        SwitchRow("رطوبت بالا / شناور", state.insHighMoisture) { viewModel.updateInsulationCalc(highMoisture = it) }
    }
    // insResult is read without a null check, so this result card is always drawn, whatever the
    // inputs hold.
    val r = state.insResult
    ToolCard("نتیجه") {
        ResultLine("عایق شیار", "${mm(r.slotLinerThicknessMm)} mm")
        Note(r.slotLinerSpecFa)
        ResultLine("لبه بیرون‌زده / طول برش کاغذ", "${one(r.cuffOverhangMm)} / ${one(r.paperCutLengthMm)} mm")
        ResultLine("عایق بین طبقه", "${mm(r.interLayerThicknessMm)} mm")
        Note(r.interLayerSpecFa)
        ResultLine("گوه (${r.wedgeMaterialFa})", "${mm(r.wedgeThicknessMm)} mm")
        ResultLine("جداکننده فاز", "${mm(r.phaseSeparatorThicknessMm)} mm")
        Note(r.phaseSeparatorSpecFa)
        Note("روکش سرسیم: ${r.leadSleeveSpecFa}")
        // The hipot voltage and the minimum megger reading are shown together on one line.
        ResultLine("تست هایپات / مگر", "${r.hipotTestVoltageVac} VAC • ≥ ${r.meggerMinMohm} MΩ")
        Note(r.engineeringAdvice)
    }
}

/**
 * Slot fill: the slot shape and dimensions, liner, wedge, layer count, wire and turns each go
 * through updateSlotFillCalc with a single named argument.
 */
@Composable
private fun SlotFillTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("پُرشدگی شیار") {
        ChoiceRow("شکل شیار", SlotShape.entries, state.sfShape, { it.labelFa }) { viewModel.updateSlotFillCalc(shape = it) }
        ToolField("عرض بالا (mm)", state.sfWidthTopMm) { viewModel.updateSlotFillCalc(widthTopMm = it) }
        ToolField("عرض پایین (mm)", state.sfWidthBottomMm) { viewModel.updateSlotFillCalc(widthBottomMm = it) }
        ToolField("عمق (mm)", state.sfDepthMm) { viewModel.updateSlotFillCalc(depthMm = it) }
        ToolField("ضخامت عایق شیار (mm)", state.sfLinerMm) { viewModel.updateSlotFillCalc(linerMm = it) }
        ToolField("ضخامت گوه (mm)", state.sfWedgeMm) { viewModel.updateSlotFillCalc(wedgeMm = it) }
        // This button is a one-shot call to syncSlotFillLinerFromInsulation. The liner and wedge
        // fields then show whatever sfLinerMm and sfWedgeMm values it leaves in state.
        OutlinedButton(onClick = viewModel::syncSlotFillLinerFromInsulation) { Text("عایق و گوه از محاسبه عایق‌بندی") }
        ChoiceRow("تعداد طبقه", listOf(1, 2), state.sfLayers, { it.toString() }) { viewModel.updateSlotFillCalc(layers = it) }
        ToolField("سیم (مثلاً 1x0.90)", state.sfWireSpec) { viewModel.updateSlotFillCalc(wireSpec = it) }
        ToolField("دور هر کلاف", state.sfTurnsPerCoil) { viewModel.updateSlotFillCalc(turnsPerCoil = it) }
    }
    // A null result shows the warning that the dimensions or wire are incomplete.
    val r = state.sfResult
    ToolCard("نتیجه") {
        if (r == null) {
            Warning("ابعاد یا سیم کامل نیست")
        } else {
            ResultLine("سطح شیار / قابل استفاده", "${one(r.grossSlotAreaMm2)} / ${one(r.netUsableAreaMm2)} mm²")
            ResultLine("سطح از دست رفته با عایق", "${one(r.insulationLostAreaMm2)} mm²")
            ResultLine("هادی در شیار", "${r.conductorsInSlot} × ${area(r.singleConductorAreaMm2)} mm²")
            ResultLine("پُرشدگی مس خالص / با لاک", "${one(r.bareFillPercent)} / ${one(r.insulatedFillPercent)} %")
            // Both the 44% in the label and the field name are fixed. The percentage itself is not
            // computed on this screen.
            ResultLine("حداکثر دور (۴۴٪)", "${r.maxRecommendedTurnsAt44Pct}")
            Text(r.status.labelFa, fontWeight = FontWeight.Bold, color = copperPrimary)
            Note(r.engineeringAdvice)
        }
    }
}

/**
 * 3D wire length and weight: slots, poles, phase mode, winding style, conductor, wire, turns,
 * core, bore, slot depth and waste all feed updateWireWeight3dCalc. The result is drawn by
 * MetricsLines.
 */
@Composable
private fun WireWeight3dTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("طول و وزن سه‌بعدی سیم") {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Slots accept only 12..120 and poles only 2..24, and the two fields split the row
            // evenly. For example, typing "1" on the way to "12" sends nothing, because 1 is
            // outside both ranges.
            IntField("شیار", state.w3dSlots, 12..120, Modifier.weight(1f)) { viewModel.updateWireWeight3dCalc(slots = it) }
            IntField("قطب", state.w3dPoles, 2..24, Modifier.weight(1f)) { viewModel.updateWireWeight3dCalc(poles = it) }
        }
        ChoiceRow("حالت", WindingPhaseMode.entries, state.w3dPhaseMode, { it.labelFa }) { viewModel.updateWireWeight3dCalc(phaseMode = it) }
        ChoiceRow("سبک سیم‌پیچی", DesignerWindingType.entries, state.w3dWindingType, { it.shortFa }) { viewModel.updateWireWeight3dCalc(windingType = it) }
        ChoiceRow("جنس هادی", ConductorType.entries, state.w3dConductorType, { it.labelFa }) { viewModel.updateWireWeight3dCalc(conductorType = it) }
        ToolField("سیم (مثلاً 1x0.90)", state.w3dWireSpec) { viewModel.updateWireWeight3dCalc(wireSpec = it) }
        // Per its label, the turns field takes one count for every step or a comma-separated count
        // per step. The text is passed on unparsed.
        ToolField("دور هر گام (مثلاً 46 یا 33,31,29)", state.w3dTurnsInput) { viewModel.updateWireWeight3dCalc(turnsInput = it) }
        ToolField("طول هسته (mm)", state.w3dCoreLengthMm) { viewModel.updateWireWeight3dCalc(coreLengthMm = it) }
        ToolField("قطر داخلی استاتور (mm)", state.w3dBoreDiameterMm) { viewModel.updateWireWeight3dCalc(boreDiameterMm = it) }
        ToolField("عمق شیار (اختیاری، mm)", state.w3dSlotDepthMm) { viewModel.updateWireWeight3dCalc(slotDepthMm = it) }
        ToolField("درصد پرت", state.w3dWastePercent) { viewModel.updateWireWeight3dCalc(wastePercent = it) }
    }
    ToolCard("نتیجه") { MetricsLines(state.w3dResult) }
}

/** The copper figures of a stator design, shared by the 3D tool and the stator designer. */
@Composable
internal fun MetricsLines(r: com.example.domain.DesignWindingMetricsResult?) {
    // A null result shows one warning and returns early, so none of the lines below are drawn.
    if (r == null) {
        Warning("سیم، دور، طول هسته یا قطر داخلی کامل نیست")
        return
    }
    ResultLine("کلاف‌های محاسبه‌شده", "${r.analyzedCoilsCount}")
    ResultLine("طول کل سیم", "${one(r.totalWireLengthMeters)} m")
    ResultLine("محیط کلاف کمینه / میانگین / بیشینه", "${one(r.minCoilPerimeterCm)} / ${one(r.avgCoilPerimeterCm)} / ${one(r.maxCoilPerimeterCm)} cm")
    ResultLine("وزن خالص ${r.conductorType.labelFa}", "${one(r.netWeightGrams)} g")
    ResultLine("وزن با پرت", "${one(r.grossWeightGramsWithWaste)} g")
    // The per-phase and enamel lines appear only for values above zero. A result of 0.0 hides them
    // rather than printing "0".
    if (r.perPhaseWeightGrams > 0.0) ResultLine("وزن هر فاز", "${one(r.perPhaseWeightGrams)} g")
    if (r.enamelWeightGrams > 0.0) ResultLine("وزن لاک", "${one(r.enamelWeightGrams)} g")
    Note(r.suggestedCoilSizeCmLabel)
    Note(r.engineeringNote)
}

/**
 * Star-delta conversion: a direction, turns, wire and the two voltages go through updateStarDelta.
 */
@Composable
private fun StarDeltaTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("تبدیل ستاره ⇄ مثلث") {
        ChoiceRow("جهت", listOf(true, false), state.fromStarToDelta, { if (it) "ستاره ← مثلث" else "مثلث ← ستاره" }) { viewModel.updateStarDelta(fromStarToDelta = it) }
        ToolField("دور فعلی", state.sdSourceTurns) { viewModel.updateStarDelta(turns = it) }
        ToolField("سیم فعلی", state.sdSourceWire) { viewModel.updateStarDelta(wire = it) }
        ToolField("ولتاژ فعلی (V)", state.sdSourceVoltage) { viewModel.updateStarDelta(srcV = it) }
        ToolField("ولتاژ جدید (V)", state.sdTargetVoltage) { viewModel.updateStarDelta(dstV = it) }
        // The let block ends in a Unit call, so it never yields null. The elvis warning therefore
        // runs only when starDeltaResult itself is null.
        state.starDeltaResult?.let { r ->
            ResultLine("دور جدید", "${r.sourceTurns} → ${r.targetTurns}")
            ResultLine("سطح مقطع", "${area(r.sourceAreaMm2)} → ${area(r.targetAreaMm2)} mm²")
            ResultLine("قطر ایده‌آل", "Ø ${mm(r.targetIdealDiameterMm)} mm")
            Matches(r.recommendedMatches)
        } ?: Warning("دور یا سیم خوانده نشد")
    }
}

/**
 * Parallel paths: the two steppers are not clamped here, so any integer they produce goes straight
 * to updateParallelPathCalc.
 */
@Composable
private fun ParallelPathsTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("تغییر تعداد مسیر موازی") {
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Stepper("مسیر فعلی", state.parallelPathsFrom) { viewModel.updateParallelPathCalc(fromPaths = it) }
            Stepper("مسیر جدید", state.parallelPathsTo) { viewModel.updateParallelPathCalc(toPaths = it) }
        }
        ToolField("دور فعلی", state.parallelTurnsInput) { viewModel.updateParallelPathCalc(turns = it) }
        ToolField("سیم فعلی", state.parallelWireInput) { viewModel.updateParallelPathCalc(wire = it) }
        // The output is recomputed only when one of these four state values changes. On any other
        // recomposition, the remembered Pair is reused.
        val output = remember(state.parallelPathsFrom, state.parallelPathsTo, state.parallelTurnsInput, state.parallelWireInput) {
            viewModel.computeParallelPathOutput()
        }
        // A null output shows the warning. Otherwise, first holds the new turn count and second
        // holds the matching wire equivalents.
        if (output == null) {
            Warning("دور یا سیم خوانده نشد")
        } else {
            ResultLine("دور جدید", "${output.first}")
            Matches(output.second)
        }
    }
}

/**
 * Voltage, frequency and phase change: all inputs go through updateVoltageFreqPhase, and the
 * result is read from state.vfResult.
 */
@Composable
private fun VoltageFreqTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("تغییر ولتاژ، فرکانس و فاز") {
        ToolField("ولتاژ فعلی (V)", state.vfSourceVoltage) { viewModel.updateVoltageFreqPhase(srcV = it) }
        ToolField("ولتاژ جدید (V)", state.vfTargetVoltage) { viewModel.updateVoltageFreqPhase(dstV = it) }
        ChoiceRow("فرکانس فعلی", listOf(50, 60), state.vfSourceHz, { "$it Hz" }) { viewModel.updateVoltageFreqPhase(srcHz = it) }
        ChoiceRow("فرکانس جدید", listOf(50, 60), state.vfTargetHz, { "$it Hz" }) { viewModel.updateVoltageFreqPhase(dstHz = it) }
        SwitchRow("تغییر فاز", state.vfConvertPhase) { viewModel.updateVoltageFreqPhase(convertPhase = it) }
        // The phase-direction chips appear only while the phase switch is on. True means
        // single-phase to three-phase.
        if (state.vfConvertPhase) {
            ChoiceRow("جهت فاز", listOf(true, false), state.vfFromSingleToThree, { if (it) "تک‌فاز ← سه‌فاز" else "سه‌فاز ← تک‌فاز" }) { viewModel.updateVoltageFreqPhase(fromSingleToThree = it) }
        }
        ToolField("دور فعلی", state.vfTurns) { viewModel.updateVoltageFreqPhase(turns = it) }
        ToolField("سیم فعلی", state.vfWire) { viewModel.updateVoltageFreqPhase(wire = it) }
        // As in the star-delta card, the let block yields Unit, so the warning shows only for a
        // null vfResult. The combined turns factor is printed with the area formatter.
        state.vfResult?.let { r ->
            ResultLine("دور جدید", "${r.sourceTurns} → ${r.targetTurns} (×${WindingCalculator.formatArea(r.combinedTurnsFactor)})")
            ResultLine("سطح مقطع", "${area(r.sourceAreaMm2)} → ${area(r.targetAreaMm2)} mm²")
            ResultLine("قطر ایده‌آل", "Ø ${mm(r.targetIdealDiameterMm)} mm")
            Note(r.expectedSyncRpmChangeNote)
            Note(r.engineeringAdvice)
            Matches(r.recommendedMatches)
        } ?: Warning("دور یا سیم خوانده نشد")
    }
}

/**
 * Output lead sizing: enamelled wire, branches per terminal, parallel flex strands, phase,
 * insulation and optional current go through updateEnameledOutputLeadCalc.
 */
@Composable
private fun OutputLeadTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("سیم افشان خروجی از سیم لاکی") {
        ToolField("سیم لاکی (مثلاً 2x0.85)", state.leadEnameledWire) { viewModel.updateEnameledOutputLeadCalc(enameledWire = it) }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Stepper("سر کلاف در هر ترمینال", state.leadEnameledBranchesPerTerminal) { viewModel.updateEnameledOutputLeadCalc(enameledBranches = it) }
            Stepper("رشته افشان موازی", state.leadFlexParallelStrands) { viewModel.updateEnameledOutputLeadCalc(flexParallelStrands = it) }
        }
        SwitchRow("سه‌فاز", state.leadIsThreePhase) { viewModel.updateEnameledOutputLeadCalc(isThreePhase = it) }
        SwitchRow("روکش سیلیکونی نسوز", state.leadThermalSilicone) { viewModel.updateEnameledOutputLeadCalc(siliconeInsulated = it) }
        ToolField("جریان پلاک (اختیاری، A)", state.leadOptionalAmps) { viewModel.updateEnameledOutputLeadCalc(optionalAmps = it) }
        // The outer elvis must see a non-null value whenever a result exists, or the "not read"
        // warning would appear under valid figures.
        state.enameledLeadResult?.let { r ->
            Text(r.recommendedSpecLabel, fontWeight = FontWeight.Bold, color = copperPrimary)
            ResultLine("سطح هر شاخه / کل", "${area(r.singleBranchAreaMm2)} / ${area(r.totalConnectedEnameledAreaMm2)} mm²")
            ResultLine("قطر معادل", "Ø ${mm(r.equivalentSingleDiameterMm)} mm")
            ResultLine("سطح لازم هر رشته", "${area(r.requiredFlexAreaPerStrandMm2)} mm²")
            ResultLine("افشان استاندارد / بعدی", "${one(r.recommendedStandardFlexMm2)} / ${one(r.nextStandardFlexMm2)} mm²")
            ResultLine("جریان هر رشته / ترمینال", "${one(r.ratedAmpacityPerFlexStrand)} / ${one(r.totalTerminalAmpacity)} A")
            ResultLine("تطابق سطح مس", "${one(r.copperAreaMatchPercent)} %")
            ResultLine("مقاومت افشان", "${WindingCalculator.formatArea(r.flexResistanceOhmPerMeter)} Ω/m")
            Note(r.insulationNote)
            Note(r.wiringAdvice)
            // The trailing "?: Unit" makes this last expression Unit even when there is no
            // nameplate warning. Without it, a null warning would make the whole let yield null
            // and trigger the outer warning.
            r.nameplateAmpWarning?.let { Warning(it) } ?: Unit
        } ?: Warning("سیم لاکی خوانده نشد")
    }
}

/**
 * Cable sizing: length, current, phase and voltage go through updateCableCalc, and cableResult is
 * read without a null check.
 */
@Composable
private fun CableTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("کابل پمپ شناور و افت ولتاژ") {
        ToolField("طول کابل (m)", state.cableLengthMeters) { viewModel.updateCableCalc(length = it) }
        ToolField("جریان (A)", state.cableCurrentAmps) { viewModel.updateCableCalc(amps = it) }
        SwitchRow("سه‌فاز", state.cableIsThreePhase) { viewModel.updateCableCalc(isThreePhase = it) }
        ToolField("ولتاژ (V)", state.cableVoltage) { viewModel.updateCableCalc(voltage = it) }
        val r = state.cableResult
        ResultLine("سطح مقطع پیشنهادی", "${one(r.recommendedSizeMm2)} mm²")
        ResultLine("افت ولتاژ", "${one(r.voltageDropVolts)} V (${one(r.voltageDropPercent)} %)")
        ResultLine("سایز بعدی", "${one(r.nextSizeUpMm2)} mm² (${one(r.nextSizeDropPercent)} %)")
        // An acceptable drop shows a green confirmation. Otherwise the red warning is shown
        // instead.
        if (r.isAcceptable) Text("افت ولتاژ در حد مجاز", color = emeraldSuccess) else Warning("افت ولتاژ بیش از حد مجاز")
        Note(r.note)
    }
}

/**
 * Capacitor and rated current: power, its unit, phase and voltage go through updateCapacitorCalc.
 */
@Composable
private fun CapacitorTool(state: ToolsUiState, viewModel: ToolsViewModel) {
    ToolCard("خازن و جریان نامی") {
        ToolField("توان", state.capPowerInput) { viewModel.updateCapacitorCalc(power = it) }
        // False selects kW and true selects HP, matching the chip labels.
        ChoiceRow("واحد", listOf(false, true), state.capPowerIsHp, { if (it) "HP" else "kW" }) { viewModel.updateCapacitorCalc(isHp = it) }
        SwitchRow("سه‌فاز", state.capIsThreePhase) { viewModel.updateCapacitorCalc(isThreePhase = it) }
        ToolField("ولتاژ (V)", state.capVoltageInput) { viewModel.updateCapacitorCalc(voltage = it) }
        val r = state.capResult
        ResultLine("جریان نامی", "${one(r.nominalCurrentAmps)} A")
        ResultLine("خازن دائم", "${one(r.runCapacitorUf)} µF")
        // The start capacitor range is already a string in the result and is shown as is.
        ResultLine("خازن استارت", r.startCapacitorRangeUf)
        // Both powers are printed with the diameter formatter, not the one-decimal one.
        ResultLine("توان", "${WindingCalculator.formatMm(r.powerKw)} kW • ${WindingCalculator.formatMm(r.powerHp)} HP")
    }
}

// ─── Small building blocks shared by the tools and the diagram designer ───

@Composable
internal fun ToolCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Every tool card has the surface color with a 1 dp outline border, so cards stand apart on
    // the scrolling background.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // The content runs in ColumnScope, so tool builders can use Column modifiers such as
            // weight, and its children get the same 8 dp spacing as the title.
            content()
        }
    }
}

/**
 * The default modifier fills the width. onValueChange comes last, so callers can pass it as a
 * trailing lambda, as all the tools do.
 */
@Composable
internal fun ToolField(label: String, value: String, modifier: Modifier = Modifier.fillMaxWidth(), onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        singleLine = true
    )
}

/**
 * A whole-number field that keeps what is typed and passes on only values in [range], so a
 * half-typed "4" of "48" is not clamped; a new value from outside replaces the text.
 */
@Composable
internal fun IntField(label: String, value: Int, range: IntRange, modifier: Modifier = Modifier, onValueChange: (Int) -> Unit) {
    // The text is remembered without a key, so what the user types survives recomposition. The
    // effect keyed on value rewrites the text only when the parsed text differs from value. For
    // example, with 2..24, value 12 and the text cut to "1", nothing is sent and value stays 12.
    // The effect does not rerun, so "1" remains on screen until the user types "18", which sends
    // 18.
    var text by remember { mutableStateOf(value.toString()) }
    LaunchedEffect(value) { if (text.toIntOrNull() != value) text = value.toString() }
    // The text is updated on every keystroke. A parsed number is passed on only when it falls
    // inside range, so partial or out-of-range input never reaches the view model.
    OutlinedTextField(
        value = text,
        onValueChange = { typed ->
            text = typed
            WindingCalculator.normalizeDigits(typed).toIntOrNull()?.takeIf { it in range }?.let(onValueChange)
        },
        modifier = modifier,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

/**
 * A chip is selected when its option equals selected. A null selected therefore marks only a null
 * option, as the strand-count rows use.
 */
@Composable
internal fun <T> ChoiceRow(label: String, options: List<T>, selected: T?, text: (T) -> String, onSelect: (T) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The chips scroll sideways instead of wrapping, and each ChoiceRow remembers its own
        // scroll position.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            options.forEach { option ->
                FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(text(option)) })
            }
        }
    }
}

@Composable
internal fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Stepper sends value minus or plus one with no bounds. Callers clamp the result themselves, as
 * the AWG and SWG steppers do.
 */
@Composable
private fun Stepper(label: String, value: Int, onChange: (Int) -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Button(onClick = { onChange(value - 1) }) { Text("−") }
            LtrMonoText(value.toString(), MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Button(onClick = { onChange(value + 1) }) { Text("+") }
        }
    }
}

/**
 * The label takes the remaining width with weight 1f and can wrap. The value keeps its natural
 * width at the end of the row.
 */
@Composable
internal fun ResultLine(label: String, value: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.weight(1f))
        LtrMonoText(value, MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Blank text renders nothing, so callers can pass optional notes from results without checking
 * them first.
 */
@Composable
internal fun Note(text: String, color: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    if (text.isNotBlank()) Text(text, style = MaterialTheme.typography.bodySmall, color = color)
}

/**
 * Warnings are bold text in the error color. They are drawn unconditionally, so callers decide
 * when to show them.
 */
@Composable
private fun Warning(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = roseError, fontWeight = FontWeight.Bold)
}

/** Multi-strand equivalents: description, strands × diameter and the area error. */
@Composable
private fun Matches(matches: List<WireEquivalentMatch>) {
    // An empty list returns before the header, so a result with no equivalents shows nothing at
    // all.
    if (matches.isEmpty()) return
    Text("معادل‌های چندرشته", fontWeight = FontWeight.Bold, color = amberWarning, style = MaterialTheme.typography.labelLarge)
    // Each match line shows its description, the total area and the area error as a percentage,
    // all in the ResultLine layout.
    matches.forEach { m ->
        ResultLine(m.description, "${area(m.totalAreaMm2)} mm² (${one(m.errorPercent)} %)")
    }
}
