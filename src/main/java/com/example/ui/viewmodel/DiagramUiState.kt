/*
 * Holds everything the diagram screen shows as one immutable snapshot: display and terminal
 * choices, stator winding inputs, the winding design built from them, and the calculator's text
 * fields. copy keeps the existing design, so a caller that changes winding inputs must pass a
 * matching design.
 */
package com.example.ui.viewmodel

import com.example.data.ConductorType
import com.example.domain.DahlanderWiringVariant
import com.example.domain.DesignerWindingType
import com.example.domain.GroupInterconnection
import com.example.domain.StatorWindingDesign
import com.example.domain.StatorWindingDesigner
import com.example.domain.WindingPhaseId
import com.example.domain.WindingPhaseMode

/**
 * The default design repeats the default slots, poles, phase mode, winding type, group connection,
 * Dahlander variant and frequency as literals. If one side changes alone, a fresh state's design
 * disagrees with its fields. The default is evaluated on each construction that omits design.
 * Calculator values stay as raw strings such as "1x0.90".
 */
data class DiagramUiState(
    val mode: DiagramMode = DiagramMode.STATOR_SLOTS,
    val terminalFilter: TerminalCategoryFilter = TerminalCategoryFilter.ALL,
    val preset: TerminalDiagramPreset = TerminalDiagramPreset.STAR,
    val reverseDirection: Boolean = false,
    val highSpeedSelected: Boolean = false,
    val highVoltageSelected: Boolean = true,
    val statorSlots: Int = 36,
    val statorPoles: Int = 4,
    val statorSecondaryPoles: Int? = null,
    val phaseMode: WindingPhaseMode = WindingPhaseMode.THREE_PHASE,
    val windingType: DesignerWindingType = DesignerWindingType.CONCENTRIC_SINGLE_LAYER,
    val groupConnection: GroupInterconnection = GroupInterconnection.SERIES_ALTERNATING,
    val dahlanderVariant: DahlanderWiringVariant = DahlanderWiringVariant.DELTA_YY,
    val customPitchSlots: Int? = null,
    val customStepPitchesInput: String = "",
    val highlightedPhase: WindingPhaseId? = null,
    val highlightedSpeedTier: Int = 0,
    val statorViewType: StatorCanvasViewType = StatorCanvasViewType.LINEAR_DEVELOPED,
    val showSmartSymbols: Boolean = true,
    val statorFrequencyHz: Int = 50,
    val splitOddQGroups: Boolean? = null,
    val design: StatorWindingDesign = StatorWindingDesigner.design(
        slots = 36,
        poles = 4,
        phaseMode = WindingPhaseMode.THREE_PHASE,
        windingType = DesignerWindingType.CONCENTRIC_SINGLE_LAYER,
        groupConn = GroupInterconnection.SERIES_ALTERNATING,
        dahlanderVariant = DahlanderWiringVariant.DELTA_YY,
        frequencyHz = 50
    ),
    // Calculator States
    val loadedMotorTitle: String = "",
    val calcWireSpec: String = "1x0.90",
    val calcTurnsInput: String = "40",
    val calcCoreLengthMm: String = "110",
    val calcBoreDiameterMm: String = "105",
    val calcWastePercent: String = "5.5",
    val calcConductorType: ConductorType = ConductorType.COPPER
)
