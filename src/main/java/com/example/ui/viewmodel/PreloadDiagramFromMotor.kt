package com.example.ui.viewmodel

import com.example.data.ConnectionType
import com.example.data.MotorCategory
import com.example.data.MotorRecord
import com.example.data.WindingStyle
import com.example.domain.DesignerWindingType
import com.example.domain.GroupInterconnection
import com.example.domain.StatorWindingDesigner
import com.example.domain.WindingCalculator
import com.example.domain.WindingPhaseMode
import kotlinx.coroutines.flow.update

// ToolsViewModel's preload of the diagram designer from a motor job card, kept beside the view
// model because it reads the MotorRecord of the data layer.
fun ToolsViewModel.preloadDiagramFromMotor(record: MotorRecord) {
    // A pump counts as single-phase only when its single-phase flag is set.
    val category = record.categoryEnum
    val isSinglePhaseMotor = category == MotorCategory.SINGLE_PHASE ||
        (category.isPump && record.pumpSinglePhase)
    // A motor is treated as braked when either the brake flag is set or the sub-type text
    // contains the brake keyword.
    val isBrakeMotor = record.hasBrake || record.specialSubType.contains("ترمز")

    // Branch order sets priority: Dahlander with brake and two-speed come first, then a braked
    // three-phase motor, then pump layouts, then single-phase by start capacitor, and plain
    // connection types last.
    val preset = when {
        record.connectionEnum == ConnectionType.DAHLANDER && isBrakeMotor -> TerminalDiagramPreset.DAHLANDER_WITH_BRAKE_HOIST
        record.connectionEnum == ConnectionType.TWO_SPEED_SEPARATE -> TerminalDiagramPreset.TWO_WINDING_2SPEED
        isBrakeMotor && !isSinglePhaseMotor -> TerminalDiagramPreset.BRAKE_MOTOR_DC_RECTIFIER
        category.isPump && record.pumpSinglePhase -> TerminalDiagramPreset.SUBMERSIBLE_1P_BOX
        category.isPump && record.connectionEnum == ConnectionType.STAR_DELTA -> TerminalDiagramPreset.SUBMERSIBLE_3P_6LEAD
        // A start capacitor above zero picks the capacitor-start layout; otherwise a
        // single-phase motor falls to the permanent-capacitor preset.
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

    // Slot count is clamped to 12..120 and then bumped to the next even number, so an odd 13
    // becomes 14 and 121 becomes 120 before the parity step.
    val safeSlots = record.slotCount.toInt().coerceIn(12, 120).let { if (it % 2 == 0) it else it + 1 }
    // Poles are clamped to 2..24, but an odd value is replaced by 4 rather than rounded, so 5
    // becomes 4 and 7 also becomes 4.
    val safePoles = record.poles.toInt().coerceIn(2, 24).let { if (it % 2 == 0) it else 4 }
    // Secondary poles below 2 become null, so the designer picks its own partner count.
    val safeSecondaryPoles = record.secondaryPoles.toInt().takeIf { it >= 2 }
    val phaseMode = when {
        isSinglePhaseMotor -> WindingPhaseMode.SINGLE_PHASE
        record.connectionEnum == ConnectionType.DAHLANDER -> WindingPhaseMode.DAHLANDER
        record.connectionEnum == ConnectionType.TWO_SPEED_SEPARATE -> WindingPhaseMode.TWO_SPEED_SEPARATE
        else -> WindingPhaseMode.THREE_PHASE
    }
    val windingType = when {
        // Two layers are detected by layer count or style; a lap style then picks two-layer
        // lap, and everything else becomes two-layer concentric.
        record.windingLayers == 2L || record.windingStyleEnum == WindingStyle.TWO_LAYER -> {
            if (record.windingStyleEnum == WindingStyle.LAP) DesignerWindingType.TWO_LAYER_LAP
            else DesignerWindingType.TWO_LAYER_CONCENTRIC
        }
        record.windingStyleEnum == WindingStyle.LAP -> DesignerWindingType.LAP_SINGLE_LAYER
        else -> DesignerWindingType.CONCENTRIC_SINGLE_LAYER
    }
    val parsedCustomStepPitches = StatorWindingDesigner.parseStepPitchesToSpans(
        raw = record.mainPitch,
        slots = safeSlots
    )
    // The main pitch becomes a custom coil pitch only for two-layer windings with exactly one
    // parsed span in 2 until slots; with 24 slots a span of 5 is kept, while 24 gives null.
    val customPitchSlots = if (
        (windingType == DesignerWindingType.TWO_LAYER_CONCENTRIC ||
            windingType == DesignerWindingType.TWO_LAYER_LAP) &&
        parsedCustomStepPitches.size == 1
    ) {
        parsedCustomStepPitches.first().takeIf { it in 2 until safeSlots }
    } else {
        null
    }
    // Dahlander always uses consequent-pole grouping; otherwise path counts map down to the
    // nearest supported group, so 5 paths map to 4 and 7 also map to 4.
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
    // Any frequency other than 60 is treated as 50 Hz.
    val safeFreq = if (record.frequencyHz == 60L) 60 else 50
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

    // The terminal filter resets to ALL so the chosen preset is always visible, and highlights
    // and the split flag are cleared for the new design.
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
