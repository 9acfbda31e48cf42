/*
 * Holds the state for a set of motor-rewinding calculators and a terminal and stator winding
 * diagram, and recomputes each result whenever one of its inputs changes. Two state flows are kept
 * apart: one for the calculator tabs and one for the diagram and stator designer. Nearly every
 * update method takes named parameters whose defaults are read from the current state, so a caller
 * passes only the field that changed and the rest are carried over. Raw text inputs are stored as
 * typed, while numbers parsed from them, with fallbacks, feed calculation helpers whose results
 * are stored beside the inputs. Motor records and wire specs can be pushed in to prefill a tool
 * and switch to its tab.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.example.data.ConductorType
import com.example.data.ConnectionType
import com.example.data.MotorCategory
import com.example.data.MotorRecord
import com.example.data.WindingStyle
import com.example.domain.DahlanderWiringVariant
import com.example.domain.DesignerWindingType
import com.example.domain.GroupInterconnection
import com.example.domain.InsulationWindingDuty
import com.example.domain.SlotShape
import com.example.domain.StatorWindingDesigner
import com.example.domain.ThermalInsulationClass
import com.example.domain.WindingCalculator
import com.example.domain.WindingPhaseId
import com.example.domain.WindingPhaseMode
import com.example.domain.WireEquivalentMatch
import com.example.domain.WireStandardTable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.math.roundToInt

/**
 * Each public method either mutates one of the two flows atomically through update or, for the
 * parallel-path tool, reads the current state and returns a result without storing it.
 */
class ToolsViewModel : ViewModel() {

    /**
     * Private writable state for the calculator tabs; views only see the read-only uiState view of
     * it.
     */
    private val _uiState = MutableStateFlow(ToolsUiState())
    val uiState: StateFlow<ToolsUiState> = _uiState.asStateFlow()

    /**
     * Private writable state for the diagram screen, the stator designer and the diagram-side
     * winding calculation fields.
     */
    private val _diagramState = MutableStateFlow(DiagramUiState())
    val diagramState: StateFlow<DiagramUiState> = _diagramState.asStateFlow()

    fun selectTab(tab: EngineeringToolTab) {
        _uiState.update { it.copy(activeTab = tab) }
    }

    fun setDiagramMode(mode: DiagramMode) {
        _diagramState.update { it.copy(mode = mode) }
    }

    /**
     * Changing the category filter keeps the current preset when the filter is ALL or the preset
     * already belongs to that category. Otherwise it jumps to the first preset of that category in
     * declaration order, so the selected preset is never hidden by the filter.
     */
    fun setTerminalFilter(filter: TerminalCategoryFilter) {
        _diagramState.update { state ->
            val newPreset = if (filter == TerminalCategoryFilter.ALL || state.preset.category == filter) {
                state.preset
            } else {
                // first throws if no preset has this category, so every filter other than ALL
                // needs at least one matching preset.
                TerminalDiagramPreset.entries.first { it.category == filter }
            }
            state.copy(terminalFilter = filter, preset = newPreset)
        }
    }

    /**
     * Selecting a Dahlander preset also sets the matching wiring variant; any other preset keeps
     * the variant already stored.
     */
    fun setDiagramPreset(preset: TerminalDiagramPreset) {
        _diagramState.update { state ->
            val derivedVariant = when (preset) {
                TerminalDiagramPreset.DAHLANDER_CONST_TORQUE -> DahlanderWiringVariant.DELTA_YY
                TerminalDiagramPreset.DAHLANDER_VAR_TORQUE -> DahlanderWiringVariant.Y_YY
                TerminalDiagramPreset.DAHLANDER_CONST_POWER -> DahlanderWiringVariant.YY_DELTA
                // The brake and hoist preset shares the DELTA_YY variant with the constant-torque
                // preset.
                TerminalDiagramPreset.DAHLANDER_WITH_BRAKE_HOIST -> DahlanderWiringVariant.DELTA_YY
                TerminalDiagramPreset.DAHLANDER_DELTA_DELTA -> DahlanderWiringVariant.DELTA_DELTA
                TerminalDiagramPreset.DAHLANDER_Y_DELTA -> DahlanderWiringVariant.Y_DELTA
                TerminalDiagramPreset.DAHLANDER_DELTA_SERIES_PARALLEL -> DahlanderWiringVariant.DELTA_SERIES_PARALLEL
                TerminalDiagramPreset.DAHLANDER_Y_SERIES_PARALLEL -> DahlanderWiringVariant.Y_SERIES_PARALLEL
                else -> state.dahlanderVariant
            }
            state.copy(preset = preset, dahlanderVariant = derivedVariant)
        }
    }

    fun toggleDiagramDirection() {
        _diagramState.update { it.copy(reverseDirection = !it.reverseDirection) }
    }

    fun toggleDiagramSpeed() {
        _diagramState.update { it.copy(highSpeedSelected = !it.highSpeedSelected) }
    }

    fun toggleDiagramVoltage() {
        _diagramState.update { it.copy(highVoltageSelected = !it.highVoltageSelected) }
    }

    fun setStatorViewType(viewType: StatorCanvasViewType) {
        _diagramState.update { it.copy(statorViewType = viewType) }
    }

    fun toggleSmartSymbols() {
        _diagramState.update { it.copy(showSmartSymbols = !it.showSmartSymbols) }
    }

    /**
     * Acts as a toggle. Passing the phase that is already highlighted clears it, and passing null
     * always clears it.
     */
    fun setHighlightedPhase(phase: WindingPhaseId?) {
        _diagramState.update { current ->
            current.copy(highlightedPhase = if (current.highlightedPhase == phase) null else phase)
        }
    }

    /**
     * Selecting a speed tier clears any phase highlight. Out-of-range tiers are clamped, so 5
     * becomes 2 and -1 becomes 0.
     */
    fun setHighlightedSpeedTier(tier: Int) {
        _diagramState.update { it.copy(highlightedPhase = null, highlightedSpeedTier = tier.coerceIn(0, 2)) }
    }

    /**
     * Rebuilds the stator design from the given inputs, with every omitted input taken from the
     * current diagram state. Parameter defaults are evaluated at call time, so one call can change
     * a single input. The design is computed outside the update block and then written together
     * with the inputs in one copy.
     */
    fun updateStatorDesigner(
        slots: Int = _diagramState.value.statorSlots,
        poles: Int = _diagramState.value.statorPoles,
        secondaryPoles: Int? = _diagramState.value.statorSecondaryPoles,
        phaseMode: WindingPhaseMode = _diagramState.value.phaseMode,
        windingType: DesignerWindingType = _diagramState.value.windingType,
        groupConn: GroupInterconnection = _diagramState.value.groupConnection,
        customPitchSlots: Int? = _diagramState.value.customPitchSlots,
        dahlanderVariant: DahlanderWiringVariant = _diagramState.value.dahlanderVariant,
        frequencyHz: Int = _diagramState.value.statorFrequencyHz,
        splitOddQGroups: Boolean? = _diagramState.value.splitOddQGroups,
        customStepPitchesInput: String? = null
    ) {
        val state = _diagramState.value
        // Slots are clamped to 12..120 and poles to 2..24. Frequency becomes 60 only for exactly
        // 60; any other value, such as 0 or 400, becomes 50.
        val safeSlots = slots.coerceIn(12, 120)
        val safePoles = poles.coerceIn(2, 24)
        val safeFreq = if (frequencyHz != 60) 50 else 60
        // Treated as a new geometry when the slot count, the pole count or the phase mode differs
        // from what is stored.
        val geometrySelectionChanged = safeSlots != state.statorSlots || safePoles != state.statorPoles ||
            phaseMode != state.phaseMode
        // If the geometry changed and the caller left the split flag at its stored default, the
        // flag is reset to null. This leaves the choice to the designer for the new geometry. An
        // explicit new value from the caller is kept.
        val effectiveSplitOddQGroups = when {
            geometrySelectionChanged && splitOddQGroups == state.splitOddQGroups -> null
            else -> splitOddQGroups
        }
        // A null argument means the caller did not supply pitches. The stored text is then kept,
        // unless the geometry, winding type or custom pitch changed, in which case it is cleared
        // to an empty string, because spans parsed for the old layout may not fit the new one.
        val effectiveCustomStepPitchesInput = customStepPitchesInput
            ?: if (geometrySelectionChanged ||
                windingType != state.windingType ||
                customPitchSlots != state.customPitchSlots
            ) {
                ""
            } else {
                state.customStepPitchesInput
            }
        // The pitch text is converted to spans against the clamped slot count, so a changed slot
        // count is taken into account.
        val parsedCustomStepPitches = StatorWindingDesigner.parseStepPitchesToSpans(
            effectiveCustomStepPitchesInput,
            safeSlots
        )
        // Secondary poles exist only for the two multi-speed modes. For Dahlander the default is
        // half the poles, clamped to 2..poles: 8 poles gives 4, and 2 poles gives 1, which is
        // raised to 2.
        val safeSecondaryPoles = when (phaseMode) {
            WindingPhaseMode.DAHLANDER -> (secondaryPoles ?: (safePoles / 2)).coerceIn(2, safePoles.coerceAtLeast(2))
            // For two separate windings, the default low-speed poles come from this table, for
            // example 8 gives 6 and 16 gives 12. Other counts use poles minus 2, so 10 gives 8 and
            // 2 gives 2, and the result is clamped to 2..24.
            WindingPhaseMode.TWO_SPEED_SEPARATE -> (secondaryPoles ?: when (safePoles) {
                6 -> 4
                8 -> 6
                12 -> 8
                16 -> 12
                24 -> 16
                else -> (safePoles - 2).coerceAtLeast(2)
            }).coerceIn(2, 24)
            else -> null
        }
        // The designer may adjust the requested winding type, group connection or high-speed
        // poles. This is why the state below stores those three values from the returned design
        // and not from the arguments.
        val design = StatorWindingDesigner.design(
            safeSlots,
            safePoles,
            phaseMode,
            windingType,
            groupConn,
            customPitchSlots,
            dahlanderVariant,
            safeSecondaryPoles,
            safeFreq,
            effectiveSplitOddQGroups,
            parsedCustomStepPitches
        )
        // The highlight is checked against the new design's coils inside update, so it reads the
        // most recent highlight.
        _diagramState.update { current ->
            // Drop the highlight if no coil of the new design belongs to that phase
            val keepHighlight = current.highlightedPhase?.takeIf { phase ->
                design.coils.any { it.phase == phase }
            }
            current.copy(
                statorSlots = safeSlots,
                statorPoles = safePoles,
                statorSecondaryPoles = design.highSpeedPoles,
                phaseMode = phaseMode,
                windingType = design.windingType,
                groupConnection = design.groupConnection,
                dahlanderVariant = dahlanderVariant,
                customPitchSlots = customPitchSlots,
                customStepPitchesInput = effectiveCustomStepPitchesInput,
                statorFrequencyHz = safeFreq,
                splitOddQGroups = effectiveSplitOddQGroups,
                design = design,
                highlightedPhase = keepHighlight,
                highlightedSpeedTier = if (phaseMode == WindingPhaseMode.TWO_SPEED_SEPARATE) {
                    current.highlightedSpeedTier
                } else {
                    0
                }
            )
        }
    }

    /**
     * Fills the diagram screen from a stored motor: it picks a terminal preset, derives stator
     * geometry and winding options, runs the designer and copies the calculation inputs. The
     * filter is reset to ALL so the chosen preset is visible.
     */
    fun preloadDiagramFromMotor(record: MotorRecord) {
        val category = record.categoryEnum
        // A pump counts as single-phase only when its pump-specific single-phase flag is set.
        val isSinglePhaseMotor = category == MotorCategory.SINGLE_PHASE ||
            (category.isPump && record.pumpSinglePhase)
        // A motor counts as a brake motor from its flag or when its special subtype text contains
        // the fixed keyword.
        val isBrakeMotor = record.hasBrake || record.specialSubType.contains("ترمز")

        // Branches are tried in order and the first match wins. A Dahlander brake motor therefore
        // gets the hoist preset before the plain Dahlander branch is reached, and a single-phase
        // brake motor skips the DC rectifier preset.
        val preset = when {
            record.connectionEnum == ConnectionType.DAHLANDER && isBrakeMotor -> TerminalDiagramPreset.DAHLANDER_WITH_BRAKE_HOIST
            record.connectionEnum == ConnectionType.TWO_SPEED_SEPARATE -> TerminalDiagramPreset.TWO_WINDING_2SPEED
            isBrakeMotor && !isSinglePhaseMotor -> TerminalDiagramPreset.BRAKE_MOTOR_DC_RECTIFIER
            category.isPump && record.pumpSinglePhase -> TerminalDiagramPreset.SUBMERSIBLE_1P_BOX
            category.isPump && record.connectionEnum == ConnectionType.STAR_DELTA -> TerminalDiagramPreset.SUBMERSIBLE_3P_6LEAD
            // A positive start capacitor value picks the capacitor-start preset over the plain
            // run-capacitor preset.
            isSinglePhaseMotor && record.startCapUf > 0 -> TerminalDiagramPreset.SINGLE_PHASE_CSCR
            isSinglePhaseMotor -> TerminalDiagramPreset.SINGLE_PHASE_PSC
            record.connectionEnum == ConnectionType.STAR -> TerminalDiagramPreset.STAR
            record.connectionEnum == ConnectionType.DELTA -> TerminalDiagramPreset.DELTA
            record.connectionEnum == ConnectionType.STAR_DELTA -> TerminalDiagramPreset.STAR_DELTA
            record.connectionEnum == ConnectionType.DAHLANDER -> TerminalDiagramPreset.DAHLANDER_CONST_TORQUE
            record.connectionEnum in listOf(
                ConnectionType.SINGLE_PHASE_CAP,
                ConnectionType.SINGLE_PHASE_SERIES,
                ConnectionType.SINGLE_PHASE_PARALLEL,
                ConnectionType.SINGLE_PHASE_SERIES_PARALLEL
            ) -> TerminalDiagramPreset.SINGLE_PHASE_PSC
            else -> TerminalDiagramPreset.STAR
        }

        // The slot count is clamped to 12..120 and odd counts are raised by one, so 37 becomes 38
        // and 121 becomes 120.
        val safeSlots = record.slotCount.toInt().coerceIn(12, 120).let { if (it % 2 == 0) it else it + 1 }
        // Poles are clamped to 2..24, and any odd count is replaced with 4, so 5 gives 4 and 25
        // gives 24.
        val safePoles = record.poles.toInt().coerceIn(2, 24).let { if (it % 2 == 0) it else 4 }
        // A secondary pole count below 2, such as 0, becomes null so the designer picks its own
        // default.
        val safeSecondaryPoles = record.secondaryPoles.toInt().takeIf { it >= 2 }
        val phaseMode = when {
            isSinglePhaseMotor -> WindingPhaseMode.SINGLE_PHASE
            record.connectionEnum == ConnectionType.DAHLANDER -> WindingPhaseMode.DAHLANDER
            record.connectionEnum == ConnectionType.TWO_SPEED_SEPARATE -> WindingPhaseMode.TWO_SPEED_SEPARATE
            else -> WindingPhaseMode.THREE_PHASE
        }
        // A record is two-layer when it has two layers or a two-layer style. LAP style then
        // selects two-layer lap, and anything else selects two-layer concentric. Single-layer
        // records are lap only for LAP style.
        val windingType = when {
            record.windingLayers == 2L || record.windingStyleEnum == WindingStyle.TWO_LAYER -> {
                if (record.windingStyleEnum == WindingStyle.LAP) DesignerWindingType.TWO_LAYER_LAP
                else DesignerWindingType.TWO_LAYER_CONCENTRIC
            }
            record.windingStyleEnum == WindingStyle.LAP -> DesignerWindingType.LAP_SINGLE_LAYER
            else -> DesignerWindingType.CONCENTRIC_SINGLE_LAYER
        }
        // The record's main pitch text is parsed once and used both for the design and for the
        // single custom pitch below.
        val parsedCustomStepPitches = StatorWindingDesigner.parseStepPitchesToSpans(
            raw = record.mainPitch,
            slots = safeSlots
        )
        // A custom pitch is taken only for two-layer windings with exactly one parsed span. It
        // must fall in 2 until slots: with 36 slots a span of 9 is kept, while 36 or 1 gives null.
        val customPitchSlots = if (
            (windingType == DesignerWindingType.TWO_LAYER_CONCENTRIC ||
                windingType == DesignerWindingType.TWO_LAYER_LAP) &&
            parsedCustomStepPitches.size == 1
        ) {
            parsedCustomStepPitches.first().takeIf { it in 2 until safeSlots }
        } else {
            null
        }
        // Dahlander always uses consequent poles. Otherwise the parallel path count maps to the
        // largest option it reaches: 10 gives PARALLEL_8 and 5 gives PARALLEL_4. The 6, 3 and 2
        // options need exact matches, and 0 or 1 gives series alternating.
        val groupConn = when {
            phaseMode == WindingPhaseMode.DAHLANDER -> GroupInterconnection.CONSEQUENT_POLE
            record.parallelPaths >= 24L -> GroupInterconnection.PARALLEL_24
            record.parallelPaths >= 12L -> GroupInterconnection.PARALLEL_12
            record.parallelPaths >= 8L -> GroupInterconnection.PARALLEL_8
            record.parallelPaths == 6L -> GroupInterconnection.PARALLEL_6
            record.parallelPaths >= 4L -> GroupInterconnection.PARALLEL_4
            record.parallelPaths == 3L -> GroupInterconnection.PARALLEL_3
            record.parallelPaths == 2L -> GroupInterconnection.PARALLEL_2
            else -> GroupInterconnection.SERIES_ALTERNATING
        }
        // Only a stored 60 selects 60 Hz; 0 or any other value gives 50.
        val safeFreq = if (record.frequencyHz == 60L) 60 else 50
        // No Dahlander variant or split flag is passed here, so the designer uses its own defaults
        // for those.
        val design = StatorWindingDesigner.design(
            slots = safeSlots,
            poles = safePoles,
            phaseMode = phaseMode,
            windingType = windingType,
            groupConn = groupConn,
            customPitchSlots = customPitchSlots,
            secondaryPoles = safeSecondaryPoles,
            frequencyHz = safeFreq,
            customStepPitches = parsedCustomStepPitches
        )

        _diagramState.update { state ->
            state.copy(
                preset = preset,
                terminalFilter = TerminalCategoryFilter.ALL,
                statorSlots = safeSlots,
                statorPoles = safePoles,
                statorSecondaryPoles = design.highSpeedPoles,
                phaseMode = phaseMode,
                windingType = design.windingType,
                groupConnection = design.groupConnection,
                customPitchSlots = customPitchSlots,
                customStepPitchesInput = record.mainPitch.trim(),
                highlightedPhase = null,
                highlightedSpeedTier = 0,
                statorFrequencyHz = safeFreq,
                splitOddQGroups = null,
                design = design,
                loadedMotorTitle = record.title,
                calcWireSpec = record.mainWireSpec.takeIf { it.isNotBlank() } ?: state.calcWireSpec,
                calcTurnsInput = record.mainTurns.takeIf { it.isNotBlank() } ?: state.calcTurnsInput,
                calcCoreLengthMm = if (record.coreLengthMm > 0) WindingCalculator.formatOneDec(record.coreLengthMm) else state.calcCoreLengthMm,
                calcBoreDiameterMm = if (record.boreDiameterMm > 0) WindingCalculator.formatOneDec(record.boreDiameterMm) else state.calcBoreDiameterMm,
                calcConductorType = record.conductorEnum
            )
        }
    }

    /**
     * Only stores the diagram-side calculation inputs as text and does no calculation; every
     * omitted argument keeps its current value.
     */
    fun updateDiagramWindingCalc(
        wireSpec: String = _diagramState.value.calcWireSpec,
        turnsInput: String = _diagramState.value.calcTurnsInput,
        coreLengthMm: String = _diagramState.value.calcCoreLengthMm,
        boreDiameterMm: String = _diagramState.value.calcBoreDiameterMm,
        wastePercent: String = _diagramState.value.calcWastePercent,
        conductorType: ConductorType = _diagramState.value.calcConductorType
    ) {
        _diagramState.update { current ->
            current.copy(
                calcWireSpec = wireSpec,
                calcTurnsInput = turnsInput,
                calcCoreLengthMm = coreLengthMm,
                calcBoreDiameterMm = boreDiameterMm,
                calcWastePercent = wastePercent,
                calcConductorType = conductorType
            )
        }
    }

    /**
     * Opens the metal conversion tab with the given wire already converted. A blank spec falls
     * back to a fixed default wire. The direction is the inverse of the source flag, so an
     * aluminium source converts to copper.
     */
    fun preloadWireForMetalConversion(wireSpec: String, isAluminumSource: Boolean) {
        val clean = wireSpec.trim().ifBlank { "1x0.85" }
        // The conversion runs inside update so it uses the resistance mode and strand count stored
        // at that moment.
        _uiState.update { state ->
            state.copy(
                activeTab = EngineeringToolTab.AL_TO_CU,
                metalSourceWire = clean,
                fromCopperToAluminum = !isAluminumSource,
                metalResult = WindingCalculator.convertMetal(
                    sourceSpec = clean,
                    fromCopperToAluminum = !isAluminumSource,
                    keepResistanceEqual = state.keepResistanceEqual,
                    desiredStrands = state.metalDesiredStrands
                )
            )
        }
    }

    /**
     * Opens the wire size converter with the given spec analysed; a blank spec falls back to a
     * fixed default diameter.
     */
    fun preloadWireForSizeConverter(wireSpec: String) {
        val clean = wireSpec.trim().ifBlank { "1.00" }
        _uiState.update { state ->
            val parsed = WindingCalculator.analyzeWireSpec(
                spec = clean,
                currentDensity = state.currentDensity,
                desiredStrands = state.wireDesiredStrands
            )
            // When analysis returns null the previous AWG and SWG selections are kept, and not
            // cleared.
            state.copy(
                activeTab = EngineeringToolTab.WIRE_CONVERTER,
                wireInput = clean,
                wireResult = parsed,
                selectedAwg = parsed?.nearestAwg ?: state.selectedAwg,
                selectedSwg = parsed?.nearestSwg ?: state.selectedSwg
            )
        }
    }

    /**
     * Stores the text exactly as typed and reanalyses it with the stored current density and
     * strand count.
     */
    fun onWireInputChanged(input: String) {
        _uiState.update { state ->
            val parsed = WindingCalculator.analyzeWireSpec(
                spec = input,
                currentDensity = state.currentDensity,
                desiredStrands = state.wireDesiredStrands
            )
            state.copy(
                wireInput = input,
                wireResult = parsed,
                selectedAwg = parsed?.nearestAwg ?: state.selectedAwg,
                selectedSwg = parsed?.nearestSwg ?: state.selectedSwg
            )
        }
    }

    /**
     * Density and strand changes reanalyse the stored input text, so the result always matches all
     * three current inputs.
     */
    fun onCurrentDensityChanged(density: Double) {
        _uiState.update { state ->
            state.copy(
                currentDensity = density,
                wireResult = WindingCalculator.analyzeWireSpec(
                    state.wireInput,
                    density,
                    state.wireDesiredStrands
                )
            )
        }
    }

    fun onWireDesiredStrandsChanged(strands: Int?) {
        _uiState.update { state ->
            state.copy(
                wireDesiredStrands = strands,
                wireResult = WindingCalculator.analyzeWireSpec(
                    state.wireInput,
                    state.currentDensity,
                    strands
                )
            )
        }
    }

    /**
     * Picking a gauge replaces the input text with the gauge's diameter in mm and reanalyses it.
     * The other gauge selection is left as it was.
     */
    fun onSelectAwg(awg: Int) {
        val diameter = WireStandardTable.awgToDiameterMm(awg)
        val spec = WindingCalculator.formatMm(diameter)
        _uiState.update { state ->
            state.copy(
                selectedAwg = awg,
                wireInput = spec,
                wireResult = WindingCalculator.analyzeWireSpec(
                    spec,
                    state.currentDensity,
                    state.wireDesiredStrands
                )
            )
        }
    }

    fun onSelectSwg(swg: Int) {
        val diameter = WireStandardTable.swgToDiameterMm(swg)
        val spec = WindingCalculator.formatMm(diameter)
        _uiState.update { state ->
            state.copy(
                selectedSwg = swg,
                wireInput = spec,
                wireResult = WindingCalculator.analyzeWireSpec(
                    spec,
                    state.currentDensity,
                    state.wireDesiredStrands
                )
            )
        }
    }

    /**
     * The four metal conversion handlers each replace one input and rerun the conversion with the
     * other three taken from state, so metalResult always reflects every stored input.
     */
    fun onMetalSourceWireChanged(input: String) {
        _uiState.update { state ->
            state.copy(
                metalSourceWire = input,
                metalResult = WindingCalculator.convertMetal(
                    input,
                    state.fromCopperToAluminum,
                    state.keepResistanceEqual,
                    state.metalDesiredStrands
                )
            )
        }
    }

    fun onMetalDirectionChanged(fromCopperToAluminum: Boolean) {
        _uiState.update { state ->
            state.copy(
                fromCopperToAluminum = fromCopperToAluminum,
                metalResult = WindingCalculator.convertMetal(
                    state.metalSourceWire,
                    fromCopperToAluminum,
                    state.keepResistanceEqual,
                    state.metalDesiredStrands
                )
            )
        }
    }

    fun onKeepResistanceModeChanged(keepEqual: Boolean) {
        _uiState.update { state ->
            state.copy(
                keepResistanceEqual = keepEqual,
                metalResult = WindingCalculator.convertMetal(
                    state.metalSourceWire,
                    state.fromCopperToAluminum,
                    keepEqual,
                    state.metalDesiredStrands
                )
            )
        }
    }

    fun onMetalDesiredStrandsChanged(strands: Int?) {
        _uiState.update { state ->
            state.copy(
                metalDesiredStrands = strands,
                metalResult = WindingCalculator.convertMetal(
                    state.metalSourceWire,
                    state.fromCopperToAluminum,
                    state.keepResistanceEqual,
                    strands
                )
            )
        }
    }

    /**
     * Parses the inputs for the star-delta conversion and stores the raw text beside the result.
     * Unparsable turns become 0 and unparsable voltages become 380.
     */
    fun updateStarDelta(
        turns: String = _uiState.value.sdSourceTurns,
        wire: String = _uiState.value.sdSourceWire,
        fromStarToDelta: Boolean = _uiState.value.fromStarToDelta,
        srcV: String = _uiState.value.sdSourceVoltage,
        dstV: String = _uiState.value.sdTargetVoltage
    ) {
        val t = WindingCalculator.normalizeDigits(turns).toIntOrNull() ?: 0
        val sv = WindingCalculator.normalizeDigits(srcV).toDoubleOrNull() ?: 380.0
        val dv = WindingCalculator.normalizeDigits(dstV).toDoubleOrNull() ?: 380.0
        _uiState.update {
            it.copy(
                sdSourceTurns = turns,
                sdSourceWire = wire,
                fromStarToDelta = fromStarToDelta,
                sdSourceVoltage = srcV,
                sdTargetVoltage = dstV,
                starDeltaResult = WindingCalculator.convertStarDelta(t, wire, fromStarToDelta, sv, dv)
            )
        }
    }

    /**
     * Only stores the parallel-path inputs, with path counts clamped to 1..12; the result is
     * computed on demand by computeParallelPathOutput.
     */
    fun updateParallelPathCalc(
        fromPaths: Int = _uiState.value.parallelPathsFrom,
        toPaths: Int = _uiState.value.parallelPathsTo,
        turns: String = _uiState.value.parallelTurnsInput,
        wire: String = _uiState.value.parallelWireInput
    ) {
        _uiState.update {
            it.copy(
                parallelPathsFrom = fromPaths.coerceIn(1, 12),
                parallelPathsTo = toPaths.coerceIn(1, 12),
                parallelTurnsInput = turns,
                parallelWireInput = wire
            )
        }
    }

    /**
     * Returns null when the turns do not parse, when turns or wire area are not positive, or when
     * a path count is zero or less. For example, 40 turns of 1.0 mm² going from 1 to 2 paths gives
     * a ratio of 2, 80 turns and 0.5 mm², which is then matched to up to 5 parallel wire
     * equivalents.
     */
    fun computeParallelPathOutput(): Pair<Int, List<WireEquivalentMatch>>? {
        val state = _uiState.value
        val t = WindingCalculator.normalizeDigits(state.parallelTurnsInput).toIntOrNull() ?: return null
        val a = WindingCalculator.parseWireSpecAreaMm2(state.parallelWireInput)
        if (t <= 0 || a <= 0.0 || state.parallelPathsFrom <= 0 || state.parallelPathsTo <= 0) return null

        val ratio = state.parallelPathsTo.toDouble() / state.parallelPathsFrom.toDouble()
        // Rounding never goes below one turn: 3 turns going from 4 paths to 1 gives 0.75, which
        // rounds to 1.
        val newTurns = (t * ratio).roundToInt().coerceAtLeast(1)
        val newAreaMm2 = a / ratio
        return newTurns to WindingCalculator.findParallelEquivalents(newAreaMm2, 5)
    }

    /**
     * Unparsable voltages and turns become 0 here and are passed to the converter as 0; the
     * frequencies are used as given.
     */
    fun updateVoltageFreqPhase(
        srcV: String = _uiState.value.vfSourceVoltage,
        dstV: String = _uiState.value.vfTargetVoltage,
        srcHz: Int = _uiState.value.vfSourceHz,
        dstHz: Int = _uiState.value.vfTargetHz,
        convertPhase: Boolean = _uiState.value.vfConvertPhase,
        fromSingleToThree: Boolean = _uiState.value.vfFromSingleToThree,
        turns: String = _uiState.value.vfTurns,
        wire: String = _uiState.value.vfWire
    ) {
        val sv = WindingCalculator.normalizeDigits(srcV).toDoubleOrNull() ?: 0.0
        val dv = WindingCalculator.normalizeDigits(dstV).toDoubleOrNull() ?: 0.0
        val t = WindingCalculator.normalizeDigits(turns).toIntOrNull() ?: 0
        _uiState.update {
            it.copy(
                vfSourceVoltage = srcV,
                vfTargetVoltage = dstV,
                vfSourceHz = srcHz,
                vfTargetHz = dstHz,
                vfConvertPhase = convertPhase,
                vfFromSingleToThree = fromSingleToThree,
                vfTurns = turns,
                vfWire = wire,
                vfResult = WindingCalculator.convertVoltageFreqPhase(
                    sv, dv, srcHz, dstHz, convertPhase, fromSingleToThree, t, wire
                )
            )
        }
    }

    fun updateCableCalc(
        length: String = _uiState.value.cableLengthMeters,
        amps: String = _uiState.value.cableCurrentAmps,
        isThreePhase: Boolean = _uiState.value.cableIsThreePhase,
        voltage: String = _uiState.value.cableVoltage
    ) {
        // An unparsable length or current becomes 1.0. An unparsable voltage becomes 380 for
        // three-phase and 220 for single-phase.
        val l = WindingCalculator.normalizeDigits(length).toDoubleOrNull() ?: 1.0
        val a = WindingCalculator.normalizeDigits(amps).toDoubleOrNull() ?: 1.0
        val v = WindingCalculator.normalizeDigits(voltage).toDoubleOrNull() ?: if (isThreePhase) 380.0 else 220.0
        _uiState.update {
            it.copy(
                cableLengthMeters = length,
                cableCurrentAmps = amps,
                cableIsThreePhase = isThreePhase,
                cableVoltage = voltage,
                cableResult = WindingCalculator.calculateSubmersibleCable(l, a, isThreePhase, v)
            )
        }
    }

    fun updateCapacitorCalc(
        power: String = _uiState.value.capPowerInput,
        isHp: Boolean = _uiState.value.capPowerIsHp,
        isThreePhase: Boolean = _uiState.value.capIsThreePhase,
        voltage: String = _uiState.value.capVoltageInput
    ) {
        // An unparsable power becomes 0 and an unparsable voltage becomes 220.
        val p = WindingCalculator.normalizeDigits(power).toDoubleOrNull() ?: 0.0
        val v = WindingCalculator.normalizeDigits(voltage).toDoubleOrNull() ?: 220.0
        _uiState.update {
            it.copy(
                capPowerInput = power,
                capPowerIsHp = isHp,
                capIsThreePhase = isThreePhase,
                capVoltageInput = voltage,
                capResult = WindingCalculator.calculateCapacitorAndCurrent(p, isHp, isThreePhase, v)
            )
        }
    }

    /**
     * Winding ends per terminal are clamped to 1..12 and flexible leads to 1..4. Blank or
     * unparsable amps become 0 and are passed to the lead calculator as the optional nameplate
     * current.
     */
    fun updateEnameledOutputLeadCalc(
        enameledWire: String = _uiState.value.leadEnameledWire,
        enameledBranches: Int = _uiState.value.leadEnameledBranchesPerTerminal,
        flexParallelStrands: Int = _uiState.value.leadFlexParallelStrands,
        isThreePhase: Boolean = _uiState.value.leadIsThreePhase,
        siliconeInsulated: Boolean = _uiState.value.leadThermalSilicone,
        optionalAmps: String = _uiState.value.leadOptionalAmps
    ) {
        val branches = enameledBranches.coerceIn(1, 12)
        val flexStrands = flexParallelStrands.coerceIn(1, 4)
        val amps = WindingCalculator.normalizeDigits(optionalAmps).toDoubleOrNull() ?: 0.0
        _uiState.update {
            it.copy(
                leadEnameledWire = enameledWire,
                leadEnameledBranchesPerTerminal = branches,
                leadFlexParallelStrands = flexStrands,
                leadIsThreePhase = isThreePhase,
                leadThermalSilicone = siliconeInsulated,
                leadOptionalAmps = optionalAmps,
                enameledLeadResult = WindingCalculator.calculateOutputLeadFromEnameled(
                    enameledWireSpec = enameledWire,
                    connectedWindingEndsPerTerminal = branches,
                    parallelFlexLeadsPerTerminal = flexStrands,
                    siliconeInsulated = siliconeInsulated,
                    isThreePhase = isThreePhase,
                    nameplateAmpsOptional = amps
                )
            )
        }
    }

    fun updateInsulationCalc(
        thermalClass: ThermalInsulationClass = _uiState.value.insThermalClass,
        windingDuty: InsulationWindingDuty = _uiState.value.insWindingDuty,
        voltageInput: String = _uiState.value.insVoltageInput,
        powerKwInput: String = _uiState.value.insPowerKwInput,
        coreLengthMm: String = _uiState.value.insCoreLengthMm,
        highMoisture: Boolean = _uiState.value.insHighMoisture
    ) {
        // Unparsable inputs fall back to 380 V, 5.5 kW and a core length of 0 before the
        // insulation design is computed.
        val volt = WindingCalculator.normalizeDigits(voltageInput).toDoubleOrNull() ?: 380.0
        val power = WindingCalculator.normalizeDigits(powerKwInput).toDoubleOrNull() ?: 5.5
        val core = WindingCalculator.normalizeDigits(coreLengthMm).toDoubleOrNull() ?: 0.0
        _uiState.update { state ->
            state.copy(
                insThermalClass = thermalClass,
                insWindingDuty = windingDuty,
                insVoltageInput = voltageInput,
                insPowerKwInput = powerKwInput,
                insCoreLengthMm = coreLengthMm,
                insHighMoisture = highMoisture,
                insResult = WindingCalculator.calculateInsulationDesign(
                    workingVoltageVolts = volt,
                    motorPowerKw = power,
                    thermalClass = thermalClass,
                    windingDuty = windingDuty,
                    coreLengthMm = core,
                    highMoistureOrSubmersible = highMoisture
                )
            )
        }
    }

    /**
     * Empty numeric fields fall back to 0 for top width and depth, 0.25 mm for the liner and 1.5
     * mm for the wedge. Layers are clamped to 1..2.
     */
    fun updateSlotFillCalc(
        shape: SlotShape = _uiState.value.sfShape,
        widthTopMm: String = _uiState.value.sfWidthTopMm,
        widthBottomMm: String = _uiState.value.sfWidthBottomMm,
        depthMm: String = _uiState.value.sfDepthMm,
        linerMm: String = _uiState.value.sfLinerMm,
        wedgeMm: String = _uiState.value.sfWedgeMm,
        layers: Int = _uiState.value.sfLayers,
        wireSpec: String = _uiState.value.sfWireSpec,
        turnsPerCoil: String = _uiState.value.sfTurnsPerCoil
    ) {
        val wt = WindingCalculator.normalizeDigits(widthTopMm).toDoubleOrNull() ?: 0.0
        // A missing bottom width copies the top width, so entering only a top of 8 treats the slot
        // as 8 wide at both ends.
        val wb = WindingCalculator.normalizeDigits(widthBottomMm).toDoubleOrNull() ?: wt
        val depth = WindingCalculator.normalizeDigits(depthMm).toDoubleOrNull() ?: 0.0
        val liner = WindingCalculator.normalizeDigits(linerMm).toDoubleOrNull() ?: 0.25
        val wedge = WindingCalculator.normalizeDigits(wedgeMm).toDoubleOrNull() ?: 1.5
        val layerCount = layers.coerceIn(1, 2)
        val turns = WindingCalculator.normalizeDigits(turnsPerCoil).toIntOrNull() ?: 0
        // Interlayer thickness is taken from the latest insulation result, falling back to 0.25 mm
        // when that result is not positive. Running the insulation calculation first therefore
        // changes the fill result.
        val interlayer = _uiState.value.insResult.interLayerThicknessMm
            .takeIf { it > 0.0 } ?: 0.25

        _uiState.update { state ->
            state.copy(
                sfShape = shape,
                sfWidthTopMm = widthTopMm,
                sfWidthBottomMm = widthBottomMm,
                sfDepthMm = depthMm,
                sfLinerMm = linerMm,
                sfWedgeMm = wedgeMm,
                sfLayers = layerCount,
                sfWireSpec = wireSpec,
                sfTurnsPerCoil = turnsPerCoil,
                sfResult = WindingCalculator.calculateSlotFillFactor(
                    slotShape = shape,
                    slotWidthTopMm = wt,
                    slotWidthBottomMm = wb,
                    slotDepthMm = depth,
                    linerThicknessMm = liner,
                    wedgeThicknessMm = wedge,
                    windingLayers = layerCount,
                    wireSpec = wireSpec,
                    turnsPerCoil = turns,
                    interLayerThicknessMm = interlayer
                )
            )
        }
    }

    /**
     * Copies the liner and wedge thickness from the insulation result into the slot fill inputs
     * and recomputes the fill. All other slot fill inputs keep their stored values.
     */
    fun syncSlotFillLinerFromInsulation() {
        val insulation = _uiState.value.insResult
        updateSlotFillCalc(
            linerMm = WindingCalculator.formatMm(insulation.slotLinerThicknessMm),
            wedgeMm = WindingCalculator.formatMm(insulation.wedgeThicknessMm)
        )
    }

    fun updateWireWeight3dCalc(
        slots: Int = _uiState.value.w3dSlots,
        poles: Int = _uiState.value.w3dPoles,
        phaseMode: WindingPhaseMode = _uiState.value.w3dPhaseMode,
        windingType: DesignerWindingType = _uiState.value.w3dWindingType,
        conductorType: ConductorType = _uiState.value.w3dConductorType,
        wireSpec: String = _uiState.value.w3dWireSpec,
        turnsInput: String = _uiState.value.w3dTurnsInput,
        coreLengthMm: String = _uiState.value.w3dCoreLengthMm,
        boreDiameterMm: String = _uiState.value.w3dBoreDiameterMm,
        slotDepthMm: String = _uiState.value.w3dSlotDepthMm,
        wastePercent: String = _uiState.value.w3dWastePercent
    ) {
        // Slots are clamped to 12..120 and poles to 2..24, and odd values of either are raised by
        // one, so 7 poles become 8.
        val safeSlots = slots.coerceIn(12, 120).let { if (it % 2 == 0) it else it + 1 }
        val safePoles = poles.coerceIn(2, 24).let { if (it % 2 == 0) it else it + 1 }
        // Support per-coil turns: "33,31,29" or single "37"
        val normalizedTurnsInput = WindingCalculator.normalizeDigits(turnsInput)
        // Splits the turns text on several separators and keeps only positive integers, so
        // "33,31,29" gives [33, 31, 29]. If nothing survives, the whole text is parsed once more,
        // and "0" or "abc" still ends up as an empty list.
        val turnsPerCoil: List<Int> = normalizedTurnsInput
            .split(",", "،", "-", "/", " ")
            .mapNotNull { it.trim().toIntOrNull()?.takeIf { n -> n > 0 } }
            .ifEmpty { listOf((normalizedTurnsInput).trim().toIntOrNull() ?: 0).filter { it > 0 } }
        val center = WindingCalculator.normalizeDigits(coreLengthMm).toDoubleOrNull() ?: 0.0
        val bore = WindingCalculator.normalizeDigits(boreDiameterMm).toDoubleOrNull() ?: 0.0
        // A slot depth that is zero, negative or unparsable becomes null so the metrics
        // calculation works without an explicit depth.
        val slotDepth = WindingCalculator.normalizeDigits(slotDepthMm).toDoubleOrNull()
            ?.takeIf { it > 0.0 }
        // Waste is clamped to 0..20 percent, so 35 gives 20, and unparsable text gives 5.5.
        val waste = WindingCalculator.normalizeDigits(wastePercent).toDoubleOrNull()?.coerceIn(0.0, 20.0) ?: 5.5

        // The design for this tool uses only slots, poles, phase mode and winding type. The group
        // connection is consequent-pole for Dahlander and series alternating otherwise.
        val design = StatorWindingDesigner.design(
            slots = safeSlots,
            poles = safePoles,
            phaseMode = phaseMode,
            windingType = windingType,
            groupConn = if (phaseMode == WindingPhaseMode.DAHLANDER)
                GroupInterconnection.CONSEQUENT_POLE else GroupInterconnection.SERIES_ALTERNATING
        )
        val result = WindingCalculator.calculateDesignWindingMetrics(
            design = design,
            wireSpec = wireSpec,
            turnsPerStepList = turnsPerCoil,
            coreLengthMm = center,
            boreDiameterMm = bore,
            conductorType = conductorType,
            explicitSlotDepthMm = slotDepth,
            wastePercent = waste
        )
        // The clamped slot and pole counts are stored, so the fields show the values actually
        // used, while the other inputs stay as raw text.
        _uiState.update {
            it.copy(
                w3dSlots = safeSlots,
                w3dPoles = safePoles,
                w3dPhaseMode = phaseMode,
                w3dWindingType = windingType,
                w3dConductorType = conductorType,
                w3dWireSpec = wireSpec,
                w3dTurnsInput = turnsInput,
                w3dCoreLengthMm = coreLengthMm,
                w3dBoreDiameterMm = boreDiameterMm,
                w3dSlotDepthMm = slotDepthMm,
                w3dWastePercent = wastePercent,
                w3dResult = result
            )
        }
    }
}
