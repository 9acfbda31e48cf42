/*
 * Holds the screen state for a set of winding and motor engineering calculators as one immutable
 * value: the selected tab, each tool's raw inputs (mostly text kept as typed), and each tool's
 * computed result. Each result field defaults to a WindingCalculator or StatorWindingDesigner call
 * made with the same literals as its input defaults, so a freshly built state already shows
 * results that match its inputs. Because it is a data class, copy() reuses the existing result
 * objects, so changing an input leaves its result stale until the caller computes a new one and
 * passes it in.
 */
package com.example.ui.viewmodel

import com.example.data.ConductorType
import com.example.domain.CapacitorCurrentResult
import com.example.domain.DesignWindingMetricsResult
import com.example.domain.DesignerWindingType
import com.example.domain.EnameledToFlexLeadResult
import com.example.domain.GroupInterconnection
import com.example.domain.InsulationWindingDuty
import com.example.domain.MetalConversionResult
import com.example.domain.ParsedWireResult
import com.example.domain.SlotFillFactorResult
import com.example.domain.SlotPhaseInsulationResult
import com.example.domain.SlotShape
import com.example.domain.StarDeltaConversionResult
import com.example.domain.StatorWindingDesigner
import com.example.domain.SubmersibleCableResult
import com.example.domain.ThermalInsulationClass
import com.example.domain.VoltageFreqPhaseResult
import com.example.domain.WindingCalculator
import com.example.domain.WindingPhaseMode

/**
 * Each result default repeats its inputs as parsed values, so changing one default means changing
 * both: leadOptionalAmps "" is passed as 0.0 amps, w3dSlotDepthMm "" as a null slot depth, and
 * w3dTurnsInput "46" as listOf(46). Some arguments have no field here, such as the 0.25 mm
 * inter-layer thickness in sfResult and the SERIES_ALTERNATING group connection in w3dResult, so
 * they stay fixed. The parallel strands inputs have no result field. cableResult, capResult and
 * insResult are non-null, while the other results may hold null. Every calculator default runs
 * again on each construction that omits it.
 */
data class ToolsUiState(
    val activeTab: EngineeringToolTab = EngineeringToolTab.WIRE_CONVERTER,

    // ─── Wire to Strands ───
    val wireInput: String = "1.00",
    val currentDensity: Double = 5.0,
    val wireDesiredStrands: Int? = null,
    val selectedAwg: Int = 18,
    val selectedSwg: Int = 19,
    val wireResult: ParsedWireResult? = WindingCalculator.analyzeWireSpec("1.00", 5.0, null),

    // ─── Metal Conversion ───
    val metalSourceWire: String = "1x0.95",
    val fromCopperToAluminum: Boolean = false,
    val keepResistanceEqual: Boolean = true,
    val metalDesiredStrands: Int? = null,
    val metalResult: MetalConversionResult? = WindingCalculator.convertMetal("1x0.95", false, true, null),

    // ─── Star/Delta Converter ───
    val sdSourceTurns: String = "46",
    val sdSourceWire: String = "1x0.85",
    val fromStarToDelta: Boolean = true,
    val sdSourceVoltage: String = "380",
    val sdTargetVoltage: String = "380",
    val starDeltaResult: StarDeltaConversionResult? = WindingCalculator.convertStarDelta(
        sourceTurns = 46,
        sourceWireSpec = "1x0.85",
        fromStarToDelta = true,
        sourceVoltage = 380.0,
        targetVoltage = 380.0
    ),

    // ─── Parallel Strands Converter ───
    val parallelPathsFrom: Int = 1,
    val parallelPathsTo: Int = 2,
    val parallelTurnsInput: String = "40",
    val parallelWireInput: String = "1x1.00",

    // ─── V / f / Phase Converter ───
    val vfSourceVoltage: String = "220",
    val vfTargetVoltage: String = "380",
    val vfSourceHz: Int = 50,
    val vfTargetHz: Int = 50,
    val vfConvertPhase: Boolean = false,
    val vfFromSingleToThree: Boolean = false,
    val vfTurns: String = "46",
    val vfWire: String = "1x0.90",
    val vfResult: VoltageFreqPhaseResult? = WindingCalculator.convertVoltageFreqPhase(
        sourceVoltage = 220.0,
        targetVoltage = 380.0,
        sourceHz = 50,
        targetHz = 50,
        convertPhase = false,
        fromSingleToThreePhase = false,
        sourceTurns = 46,
        sourceWireSpec = "1x0.90"
    ),

    // ─── Submersible Cable Sizing ───
    val cableLengthMeters: String = "65",
    val cableCurrentAmps: String = "12.5",
    val cableIsThreePhase: Boolean = true,
    val cableVoltage: String = "380",
    val cableResult: SubmersibleCableResult = WindingCalculator.calculateSubmersibleCable(
        lengthMeters = 65.0,
        currentAmps = 12.5,
        isThreePhase = true,
        voltage = 380.0
    ),

    // ─── Capacitor Sizing & Current ───
    val capPowerInput: String = "2.2",
    val capPowerIsHp: Boolean = false,
    val capIsThreePhase: Boolean = true,
    val capVoltageInput: String = "380",
    val capResult: CapacitorCurrentResult = WindingCalculator.calculateCapacitorAndCurrent(
        powerValue = 2.2,
        isHp = false,
        isThreePhase =true,
        voltage = 380.0
    ),

    // ─── Enameled to Flexible Output Lead ───
    val leadEnameledWire: String = "2x0.85",
    val leadEnameledBranchesPerTerminal: Int = 1,
    val leadFlexParallelStrands: Int = 1,
    val leadIsThreePhase: Boolean = true,
    val leadThermalSilicone: Boolean = true,
    val leadOptionalAmps: String = "",
    val enameledLeadResult: EnameledToFlexLeadResult? = WindingCalculator.calculateOutputLeadFromEnameled(
        enameledWireSpec = "2x0.85",
        connectedWindingEndsPerTerminal = 1,
        parallelFlexLeadsPerTerminal = 1,
        isThreePhase = true,
        siliconeInsulated = true,
        nameplateAmpsOptional = 0.0
    ),

    // ─── Insulation Classes & Slot Liners ───
    val insThermalClass: ThermalInsulationClass = ThermalInsulationClass.CLASS_F,
    val insWindingDuty: InsulationWindingDuty = InsulationWindingDuty.SINGLE_LAYER,
    val insVoltageInput: String = "380",
    val insPowerKwInput: String = "5.5",
    val insCoreLengthMm: String = "120",
    val insHighMoisture: Boolean = false,
    val insResult: SlotPhaseInsulationResult = WindingCalculator.calculateInsulationDesign(
        workingVoltageVolts = 380.0,
        motorPowerKw = 5.5,
        thermalClass = ThermalInsulationClass.CLASS_F,
        windingDuty = InsulationWindingDuty.SINGLE_LAYER,
        coreLengthMm = 120.0,
        highMoistureOrSubmersible = false
    ),

    // ─── Slot Fill Factor Analysis ───
    val sfShape: SlotShape = SlotShape.TRAPEZOIDAL,
    val sfWidthTopMm: String = "9.2",
    val sfWidthBottomMm: String = "6.8",
    val sfDepthMm: String = "14.5",
    val sfLinerMm: String = "0.25",
    val sfWedgeMm: String = "1.5",
    val sfLayers: Int = 1,
    val sfWireSpec: String = "1x0.90",
    val sfTurnsPerCoil: String = "46",
    val sfResult: SlotFillFactorResult? = WindingCalculator.calculateSlotFillFactor(
        slotShape = SlotShape.TRAPEZOIDAL,
        slotWidthTopMm = 9.2,
        slotWidthBottomMm = 6.8,
        slotDepthMm = 14.5,
        linerThicknessMm = 0.25,
        wedgeThicknessMm = 1.5,
        windingLayers = 1,
        wireSpec = "1x0.90",
        turnsPerCoil = 46,
        interLayerThicknessMm = 0.25
    ),

    // ─── Professional 3D Stator Designer ───
    val w3dSlots: Int = 36,
    val w3dPoles: Int = 4,
    val w3dPhaseMode: WindingPhaseMode = WindingPhaseMode.THREE_PHASE,
    val w3dWindingType: DesignerWindingType = DesignerWindingType.CONCENTRIC_SINGLE_LAYER,
    val w3dConductorType: ConductorType = ConductorType.COPPER,
    val w3dWireSpec: String = "1x0.90",
    val w3dTurnsInput: String = "46",
    val w3dCoreLengthMm: String = "110",
    val w3dBoreDiameterMm: String = "105",
    val w3dSlotDepthMm: String = "",
    val w3dWastePercent: String = "5.5",
    val w3dResult: DesignWindingMetricsResult? = WindingCalculator.calculateDesignWindingMetrics(
        design = StatorWindingDesigner.design(
            slots = 36,
            poles = 4,
            phaseMode = WindingPhaseMode.THREE_PHASE,
            windingType = DesignerWindingType.CONCENTRIC_SINGLE_LAYER,
            groupConn = GroupInterconnection.SERIES_ALTERNATING
        ),
        wireSpec = "1x0.90",
        turnsPerStepList = listOf(46),
        coreLengthMm = 110.0,
        boreDiameterMm = 105.0,
        conductorType = ConductorType.COPPER,
        explicitSlotDepthMm = null,
        wastePercent = 5.5
    )
)
