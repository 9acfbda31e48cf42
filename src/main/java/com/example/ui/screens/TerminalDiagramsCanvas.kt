package com.example.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp
import com.example.ui.viewmodel.DiagramUiState
import com.example.ui.viewmodel.TerminalDiagramPreset

/**
 * The phase colors are public so other screens can color the U, V and W leads the same way.
 */
val PhaseUColor = Color(0xFFEA580C)
val PhaseVColor = Color(0xFF0284C7)
val PhaseWColor = Color(0xFF16A34A)
val CopperJumperColor = Color(0xFFF59E0B)
val CopperJumperEdgeColor = Color(0xFFB45309)
val AuxPhaseColor = Color(0xFF06B6D4)
val EarthGreenColor = Color(0xFF22C55E)

/**
 * Draws the terminal diagram that belongs to the selected preset.
 */
fun DrawScope.drawTerminalPresetCanvas(
    textMeasurer: TextMeasurer,
    state: DiagramUiState
) {
    // Every preset maps to exactly one drawing routine. Some routines are shared, and the string
    // key or flags select the variant. The highVoltageSelected flag also serves as the
    // fastDcSwitch choice for the brake rectifier preset. The highSpeedSelected flag also controls
    // the slip-ring diagram.
    when (state.preset) {
        TerminalDiagramPreset.STAR -> drawSixStudSplitDiagram(textMeasurer, "STAR")
        TerminalDiagramPreset.DELTA -> drawSixStudSplitDiagram(textMeasurer, "DELTA")
        TerminalDiagramPreset.STAR_DELTA -> drawSixStudSplitDiagram(textMeasurer, "STAR_DELTA")
        TerminalDiagramPreset.NINE_LEAD_STAR -> drawNineLeadDiagram(textMeasurer, isDelta = false, highVoltage = state.highVoltageSelected)
        TerminalDiagramPreset.NINE_LEAD_DELTA -> drawNineLeadDiagram(textMeasurer, isDelta = true, highVoltage = state.highVoltageSelected)
        TerminalDiagramPreset.TWELVE_LEAD_STAR -> drawTwelveLeadDiagram(textMeasurer, isDelta = false, highVoltage = state.highVoltageSelected)
        TerminalDiagramPreset.TWELVE_LEAD_DELTA -> drawTwelveLeadDiagram(textMeasurer, isDelta = true, highVoltage = state.highVoltageSelected)
        TerminalDiagramPreset.PART_WINDING -> drawPartWindingDiagram(textMeasurer)
        TerminalDiagramPreset.STEINMETZ_3P_ON_1P -> drawSteinmetzDiagram(textMeasurer, state.reverseDirection)
        TerminalDiagramPreset.THERMAL_PTC_BRAKE -> drawThermalPtcBrakeDiagram(textMeasurer)
        TerminalDiagramPreset.BRAKE_MOTOR_DC_RECTIFIER -> drawBrakeMotorRectifierDiagram(textMeasurer, fastDcSwitch = state.highVoltageSelected)
        TerminalDiagramPreset.DAHLANDER_CONST_TORQUE -> drawDahlanderVariant(textMeasurer, "CONST_TORQUE", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_WITH_BRAKE_HOIST -> drawDahlanderBrakeHoistDiagram(textMeasurer, state.highSpeedSelected, state.highVoltageSelected)
        TerminalDiagramPreset.DAHLANDER_CONST_POWER -> drawDahlanderVariant(textMeasurer, "CONST_POWER", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_VAR_TORQUE -> drawDahlanderVariant(textMeasurer, "VAR_TORQUE", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_DELTA_DELTA -> drawDahlanderVariant(textMeasurer, "DELTA_DELTA", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_Y_DELTA -> drawDahlanderVariant(textMeasurer, "Y_DELTA", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_DELTA_SERIES_PARALLEL -> drawDahlanderVariant(textMeasurer, "DELTA_SP", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_Y_SERIES_PARALLEL -> drawDahlanderVariant(textMeasurer, "Y_SP", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_THREE_SPEED -> drawThreeSpeedNineStud(textMeasurer, state.highSpeedSelected)
        TerminalDiagramPreset.FOUR_SPEED_DOUBLE_DAHLANDER_12LEAD -> drawFourSpeedTwelveStud(textMeasurer, state.highSpeedSelected, state.highVoltageSelected)
        // The last argument picks the delta-delta variant of the two-winding six-stud drawing.
        TerminalDiagramPreset.TWO_WINDING_2SPEED -> drawTwoWindingSixStud(textMeasurer, state.highSpeedSelected, false)
        TerminalDiagramPreset.TWO_WINDING_DELTA_DELTA -> drawTwoWindingSixStud(textMeasurer, state.highSpeedSelected, true)
        TerminalDiagramPreset.THREE_PHASE_6LEAD_SERIES_PARALLEL_Y -> drawThreePhaseSixLeadSeriesParallelY(textMeasurer, state.highVoltageSelected)
        TerminalDiagramPreset.THREE_PHASE_AUTO_REVERSING_STAR_DELTA -> drawThreePhaseReversingDol(textMeasurer, state.reverseDirection)
        TerminalDiagramPreset.THREE_PHASE_SLIP_RING_ROTOR -> drawThreePhaseSlipRingDiagram(textMeasurer, state.highSpeedSelected)
        TerminalDiagramPreset.SINGLE_PHASE_PSC -> drawSinglePhaseDiagram(textMeasurer, hasRunCap = true, hasStartCap = false, reverse = state.reverseDirection)
        TerminalDiagramPreset.SINGLE_PHASE_CSCR -> drawSinglePhaseDiagram(textMeasurer, hasRunCap = true, hasStartCap = true, reverse = state.reverseDirection)
        TerminalDiagramPreset.SINGLE_PHASE_RSIR -> drawSinglePhaseDiagram(textMeasurer, hasRunCap = false, hasStartCap = true, reverse = state.reverseDirection)
        TerminalDiagramPreset.SINGLE_PHASE_SPLIT_PHASE_NO_CAP -> drawSinglePhaseSplitNoCapDiagram(textMeasurer, state.reverseDirection)
        TerminalDiagramPreset.SINGLE_PHASE_MULTI_SPEED_FAN -> drawSinglePhaseMultiSpeedFanDiagram(textMeasurer, state.highSpeedSelected)
        TerminalDiagramPreset.SINGLE_PHASE_DRUM_REVERSE -> drawSinglePhaseDrumReverseDiagram(textMeasurer, state.reverseDirection)
        TerminalDiagramPreset.SINGLE_PHASE_OVERLOAD_POTENTIAL_RELAY -> drawSinglePhaseCompressorPotentialRelay(textMeasurer, state.reverseDirection)
        TerminalDiagramPreset.SINGLE_PHASE_SIX_LEAD -> drawSinglePhaseSixLead(textMeasurer, state.highVoltageSelected, state.reverseDirection)
        TerminalDiagramPreset.SUBMERSIBLE_1P_BOX -> drawSubmersibleControlBoxDiagram(textMeasurer)
        // This preset reuses the six-stud split diagram under its own key instead of a separate
        // routine.
        TerminalDiagramPreset.SUBMERSIBLE_3P_6LEAD -> drawSixStudSplitDiagram(textMeasurer, "SUBMERSIBLE_6LEAD")
    }
}

private fun DrawScope.drawBakeliteTerminalBox(
    textMeasurer: TextMeasurer,
    left: Float,
    top: Float,
    width: Float,
    height: Float,
    columnsCount: Int = 3,
    showPeScrew: Boolean = true,
    boxBadge: String? = null
) {
    // Outer plastic body
    val cornerR = CornerRadius(12.dp.toPx())
    // Paint order matters here. The body comes first, then the inner base inset by 4dp, then the
    // outline. Because the outline is drawn last, the inner fill can't cover it.
    drawRoundRect(
        color = Color(0xFF171E2C),
        topLeft = Offset(left, top),
        size = Size(width, height),
        cornerRadius = cornerR
    )
    // Inner terminal base
    val inset = 4.dp.toPx()
    // The inner corner radius is 9dp, smaller than the outer 12dp, so the inset rectangle follows
    // the outer curve roughly evenly.
    drawRoundRect(
        color = Color(0xFF1E293B),
        topLeft = Offset(left + inset, top + inset),
        size = Size(width - inset * 2, height - inset * 2),
        cornerRadius = CornerRadius(9.dp.toPx())
    )
    // Outer stroke outline
    drawRoundRect(
        color = Color(0xFF475569),
        topLeft = Offset(left, top),
        size = Size(width, height),
        cornerRadius = cornerR,
        style = Stroke(width = 1.5.dp.toPx())
    )

    // Corner screws
    val screwOffset = 8.dp.toPx()
    // The screw slot below spans 0.6 × this radius on each side of the center, so it always stays
    // inside the screw head.
    val safeScrewRadius = 2.6.dp.toPx()
    val screwList = listOf(
        Offset(left + screwOffset, top + screwOffset),            // Top Left
        Offset(left + width - screwOffset, top + screwOffset),     // Top Right
        Offset(left + screwOffset, top + height - screwOffset),    // Bottom Left
        Offset(left + width - screwOffset, top + height - screwOffset) // Bottom Right
    )

    // Each of the four corner screws is drawn 8dp in from both edges of the box.
    screwList.forEach { center ->
        // Central screw head base
        drawCircle(
            color = Color(0xFF64748B),
            radius = safeScrewRadius,
            center = center
        )
        // Screw slot
        drawLine(
            color = Color(0xFF0F172A),
            start = Offset(center.x - safeScrewRadius * 0.6f, center.y),
            end = Offset(center.x + safeScrewRadius * 0.6f, center.y),
            strokeWidth = 1.dp.toPx()
        )
    }

    // Optional column dividers inside the bakelite block
    if (columnsCount in 2..4) {
        // Draws columnsCount - 1 dividers at equal fractions of the width. With 3 columns they
        // fall at 1/3 and 2/3, and the outer edges are never drawn. Any count outside 2..4,
        // including 0 and 1, draws no dividers.
        for (i in 1 until columnsCount) {
            // The divider position comes from the full outer width, ignoring the inset, so the
            // columns line up with the outer body rather than the inner base.
            val sx = left + width * (i.toFloat() / columnsCount.toFloat())
            drawLine(
                color = Color(0xFF334155),
                start = Offset(sx, top + 10.dp.toPx()),
                end = Offset(sx, top + height - 10.dp.toPx()),
                strokeWidth = 2.dp.toPx()
            )
        }
    }

    // Badge label at the top of the block
    if (boxBadge != null) {
        // Passing null for the badge skips the label. An empty string still goes to drawLabel.
        drawLabel(
            textMeasurer = textMeasurer,
            text = boxBadge,
            centerTopLeft = Offset(left + width * 0.5f, top + 3.dp.toPx()),
            color = Color(0xFF94A3B8),
            sizeSp = 7.5f
        )
    }

    // Protective earth screw
    if (showPeScrew) {
        // The earth screw is placed from the bottom-right corner. It sits 15dp in and 13dp up,
        // which keeps it clear of the 8dp corner screw.
        val earthX = left + width - 15.dp.toPx()
        val earthY = top + height - 13.dp.toPx()
        val earthCenter = Offset(earthX, earthY)
        // The translucent fill is drawn before the solid ring of the same radius, so the outline
        // stays crisp on top of the fill.
        drawCircle(
            color = EarthGreenColor.copy(alpha = 0.25f),
            radius = 6.dp.toPx(),
            center = earthCenter
        )
        drawCircle(
            color = EarthGreenColor,
            radius = 6.dp.toPx(),
            center = earthCenter,
            style = Stroke(width = 1.2.dp.toPx())
        )
        // The PE label goes 16dp above the screw center. That clears the 6dp ring with a margin
        // for the text height.
        drawLabel(
            textMeasurer = textMeasurer,
            text = "PE",
            centerTopLeft = Offset(earthX, earthY - 16.dp.toPx()),
            color = EarthGreenColor,
            sizeSp = 7f
        )
    }
}

private fun DrawScope.drawSchematicPanel(
    textMeasurer: TextMeasurer,
    left: Float,
    top: Float,
    width: Float,
    height: Float,
    title: String
) {
    // The fill and the stroke outline share one corner radius so the border follows the fill
    // exactly.
    val cornerR = CornerRadius(12.dp.toPx())
    drawRoundRect(
        color = Color(0xFF0B1220),
        topLeft = Offset(left, top),
        size = Size(width, height),
        cornerRadius = cornerR
    )
    drawRoundRect(
        color = Color(0xFF334155),
        topLeft = Offset(left, top),
        size = Size(width, height),
        cornerRadius = cornerR,
        style = Stroke(width = 1.2.dp.toPx())
    )
    // The title is centered horizontally and placed 5dp below the panel's top edge.
    drawLabel(
        textMeasurer = textMeasurer,
        text = title,
        centerTopLeft = Offset(left + width * 0.5f, top + 5.dp.toPx()),
        color = Color(0xFFFBBF24),
        sizeSp = 8.2f
    )
}

private fun DrawScope.drawCopperBridgeBar(
    start: Offset,
    end: Offset,
    thicknessDp: Float = 9f
) {
    // Thickness is given in dp and converted here, so the bar keeps the same physical width at any
    // screen density.
    val thick = thicknessDp.dp.toPx()
    // Draws the same segment three times, widest first, so each later stroke sits on top. With the
    // default 9dp: an edge band 11dp wide, the copper body 9dp wide, then a highlight of about
    // 2.5dp (9 × 0.28) along the center.
    drawLine(
        color = CopperJumperEdgeColor,
        start = start,
        end = end,
        strokeWidth = thick + 2.dp.toPx(),
        cap = StrokeCap.Round
    )
    drawLine(
        color = CopperJumperColor,
        start = start,
        end = end,
        strokeWidth = thick,
        cap = StrokeCap.Round
    )
    drawLine(
        color = Color(0xFFFDE68A).copy(alpha = 0.55f),
        start = start,
        end = end,
        strokeWidth = thick * 0.28f,
        cap = StrokeCap.Round
    )
}
