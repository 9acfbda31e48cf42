/*
 * Renders electric-motor terminal-box wiring diagrams on a Compose DrawScope and builds the
 * matching checklist notes for the same presets. drawTerminalPresetCanvas reads the preset and
 * three boolean flags from DiagramUiState and passes them to one private diagram function, where a
 * flag can take a meaning specific to that diagram. Most diagrams size everything as fractions of
 * the canvas width and height. They draw the terminal box first, then copper bridges and feed
 * lines, then studs on top so the studs cover wire ends, and finally a titled side panel with a
 * schematic or notes. The shared helpers drawStud, drawLabel, drawCopperBridgeBar and
 * drawCoilInductor and the public phase colour constants keep each phase looking the same across
 * studs, leads and coils, and terminalPresetChecklist returns title-to-text pairs for the same
 * preset and flags.
 */
package com.example.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.JetBrainsMonoFontFamily
import com.example.ui.viewmodel.DiagramUiState
import com.example.ui.viewmodel.TerminalDiagramPreset
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * The phase colors are public so other screens can color the U, V and W leads the same way.
 * Phase colours are shared by studs, supply lines and rectifier feeds so one phase reads the same
 * everywhere.
 */
val PhaseUColor = Color(0xFFEA580C)
/**
 * Diagrams mostly gather PhaseUColor, PhaseVColor and PhaseWColor into a list in that order, so
 * indexes 0, 1 and 2 match the L1/U, L2/V and L3/W columns. Several top rows index that list with
 * (i + 2) % 3 to move a stud onto the previous phase's colour.
 */
val PhaseVColor = Color(0xFF0284C7)
val PhaseWColor = Color(0xFF16A34A)
/**
 * drawCopperBridgeBar paints every bridge body in this colour, and schematics reuse it for
 * junction and star-point dots, so copper marks read as physical links between terminals.
 */
val CopperJumperColor = Color(0xFFF59E0B)
/**
 * drawCopperBridgeBar draws this colour 2dp wider underneath the copper body, so only a thin rim
 * of it shows along each side of the bar.
 */
val CopperJumperEdgeColor = Color(0xFFB45309)
/**
 * Marks conductors outside the three main line phases: auxiliary and start windings, capacitor
 * feeds, slip-ring rotor studs, thermistor studs, and the extra winding-set studs on the
 * multi-speed boards.
 */
val AuxPhaseColor = Color(0xFF06B6D4)
/**
 * Only the PE earth screw and its label inside drawBakeliteTerminalBox use this colour; passing
 * showPeScrew = false leaves both out.
 */
val EarthGreenColor = Color(0xFF22C55E)

/**
 * Draws the terminal diagram that belongs to the selected preset.
 */
fun DrawScope.drawTerminalPresetCanvas(
    textMeasurer: TextMeasurer,
    state: DiagramUiState
) {
    // Each preset maps to one drawing call. The three UI flags keep their names but change meaning
    // per diagram: highVoltageSelected also selects fast DC brake switching and Dahlander winding
    // set B, highSpeedSelected also selects the shorted-rotor run mode, and reverseDirection also
    // picks the overload stud label of the compressor diagram. A new TerminalDiagramPreset
    // constant needs a branch here and one in terminalPresetChecklist, whose when is an expression
    // and so must cover every preset.
    when (state.preset) {
        // Four presets share drawSixStudSplitDiagram and differ only by this mode string, which
        // that function compares by exact text. Any string other than "STAR" or "DELTA" takes the
        // lead-and-contactor branches, and inside those only "SUBMERSIBLE_6LEAD" changes the
        // header and the lead tags.
        TerminalDiagramPreset.STAR -> drawSixStudSplitDiagram(textMeasurer, "STAR")
        TerminalDiagramPreset.DELTA -> drawSixStudSplitDiagram(textMeasurer, "DELTA")
        TerminalDiagramPreset.STAR_DELTA -> drawSixStudSplitDiagram(textMeasurer, "STAR_DELTA")
        // For the 9-lead and 12-lead presets, isDelta comes from the preset itself and
        // highVoltageSelected chooses series (460V) or parallel (230V) strapping, which gives four
        // drawings per lead count.
        TerminalDiagramPreset.NINE_LEAD_STAR -> drawNineLeadDiagram(textMeasurer, isDelta = false, highVoltage = state.highVoltageSelected)
        TerminalDiagramPreset.NINE_LEAD_DELTA -> drawNineLeadDiagram(textMeasurer, isDelta = true, highVoltage = state.highVoltageSelected)
        TerminalDiagramPreset.TWELVE_LEAD_STAR -> drawTwelveLeadDiagram(textMeasurer, isDelta = false, highVoltage = state.highVoltageSelected)
        TerminalDiagramPreset.TWELVE_LEAD_DELTA -> drawTwelveLeadDiagram(textMeasurer, isDelta = true, highVoltage = state.highVoltageSelected)
        TerminalDiagramPreset.PART_WINDING -> drawPartWindingDiagram(textMeasurer)
        // reverseDirection moves the far end of the Steinmetz run capacitor from the U1 column to
        // the V1 column and switches the title between CW and CCW.
        TerminalDiagramPreset.STEINMETZ_3P_ON_1P -> drawSteinmetzDiagram(textMeasurer, state.reverseDirection)
        TerminalDiagramPreset.THERMAL_PTC_BRAKE -> drawThermalPtcBrakeDiagram(textMeasurer)
        // highVoltageSelected is reused as fastDcSwitch. True draws the 6-terminal layout that
        // switches on the DC side, and false draws the 4-terminal layout that switches on the AC
        // side.
        TerminalDiagramPreset.BRAKE_MOTOR_DC_RECTIFIER -> drawBrakeMotorRectifierDiagram(textMeasurer, fastDcSwitch = state.highVoltageSelected)
        // Seven Dahlander variants go through drawDahlanderVariant and differ only by this string,
        // which that function matches in several when tables. A string that matches nothing lands
        // in the else branch of each table.
        TerminalDiagramPreset.DAHLANDER_CONST_TORQUE -> drawDahlanderVariant(textMeasurer, "CONST_TORQUE", state.highSpeedSelected)
        // The hoist variant takes both flags: highSpeedSelected picks the Δ or YY connection, and
        // highVoltageSelected picks the brake switching style shown in the panel text.
        TerminalDiagramPreset.DAHLANDER_WITH_BRAKE_HOIST -> drawDahlanderBrakeHoistDiagram(textMeasurer, state.highSpeedSelected, state.highVoltageSelected)
        TerminalDiagramPreset.DAHLANDER_CONST_POWER -> drawDahlanderVariant(textMeasurer, "CONST_POWER", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_VAR_TORQUE -> drawDahlanderVariant(textMeasurer, "VAR_TORQUE", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_DELTA_DELTA -> drawDahlanderVariant(textMeasurer, "DELTA_DELTA", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_Y_DELTA -> drawDahlanderVariant(textMeasurer, "Y_DELTA", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_DELTA_SERIES_PARALLEL -> drawDahlanderVariant(textMeasurer, "DELTA_SP", state.highSpeedSelected)
        TerminalDiagramPreset.DAHLANDER_Y_SERIES_PARALLEL -> drawDahlanderVariant(textMeasurer, "Y_SP", state.highSpeedSelected)
        // The three-speed board gets only the speed flag, and its low state shows the speed 1 and
        // speed 2 feeds in one drawing.
        TerminalDiagramPreset.DAHLANDER_THREE_SPEED -> drawThreeSpeedNineStud(textMeasurer, state.highSpeedSelected)
        // highVoltageSelected is passed as windingSetB, so the voltage toggle chooses which of the
        // two independent Dahlander windings is drawn as energised.
        TerminalDiagramPreset.FOUR_SPEED_DOUBLE_DAHLANDER_12LEAD -> drawFourSpeedTwelveStud(textMeasurer, state.highSpeedSelected, state.highVoltageSelected)
        // The third argument is internalDelta. False here and true on the next branch change only
        // the title, badge and panel text, not the studs or feeds.
        TerminalDiagramPreset.TWO_WINDING_2SPEED -> drawTwoWindingSixStud(textMeasurer, state.highSpeedSelected, false)
        TerminalDiagramPreset.TWO_WINDING_DELTA_DELTA -> drawTwoWindingSixStud(textMeasurer, state.highSpeedSelected, true)
        TerminalDiagramPreset.THREE_PHASE_6LEAD_SERIES_PARALLEL_Y -> drawThreePhaseSixLeadSeriesParallelY(textMeasurer, state.highVoltageSelected)
        // This preset is drawn by the reversing direct-on-line function, with reverseDirection
        // swapping the L1 and L3 feeds on U1 and W1.
        TerminalDiagramPreset.THREE_PHASE_AUTO_REVERSING_STAR_DELTA -> drawThreePhaseReversingDol(textMeasurer, state.reverseDirection)
        // highSpeedSelected is passed as shortedRunning. True draws the rotor rings bridged for
        // running, and false draws them led out to a starting rheostat.
        TerminalDiagramPreset.THREE_PHASE_SLIP_RING_ROTOR -> drawThreePhaseSlipRingDiagram(textMeasurer, state.highSpeedSelected)
        // PSC, CSCR and RSIR share drawSinglePhaseDiagram and differ only in the two capacitor
        // flags, which pick the title, the capacitor blocks and the extra start loop.
        TerminalDiagramPreset.SINGLE_PHASE_PSC -> drawSinglePhaseDiagram(textMeasurer, hasRunCap = true, hasStartCap = false, isCcw = state.reverseDirection)
        TerminalDiagramPreset.SINGLE_PHASE_CSCR -> drawSinglePhaseDiagram(textMeasurer, hasRunCap = true, hasStartCap = true, isCcw = state.reverseDirection)
        TerminalDiagramPreset.SINGLE_PHASE_RSIR -> drawSinglePhaseDiagram(textMeasurer, hasRunCap = false, hasStartCap = true, isCcw = state.reverseDirection)
        TerminalDiagramPreset.SINGLE_PHASE_SPLIT_PHASE_NO_CAP -> drawSinglePhaseSplitNoCapDiagram(textMeasurer, state.reverseDirection)
        TerminalDiagramPreset.SINGLE_PHASE_MULTI_SPEED_FAN -> drawSinglePhaseMultiSpeedFanDiagram(textMeasurer, state.highSpeedSelected)
        TerminalDiagramPreset.SINGLE_PHASE_DRUM_REVERSE -> drawSinglePhaseDrumReverseDiagram(textMeasurer, state.reverseDirection)
        // reverseDirection reaches the compressor function as overloadNtc, where it only switches
        // the overload stud label between OL-EXT and OL-INT.
        TerminalDiagramPreset.SINGLE_PHASE_OVERLOAD_POTENTIAL_RELAY -> drawSinglePhaseCompressorPotentialRelay(textMeasurer, state.reverseDirection)
        // The single-phase six-lead board reads two flags: voltage picks series or parallel
        // strapping, and direction swaps the Z1 and Z2 stud labels.
        TerminalDiagramPreset.SINGLE_PHASE_SIX_LEAD -> drawSinglePhaseSixLead(textMeasurer, state.highVoltageSelected, state.reverseDirection)
        TerminalDiagramPreset.SUBMERSIBLE_1P_BOX -> drawSubmersibleControlBoxDiagram(textMeasurer)
        // The three-phase submersible preset reuses the six-stud drawer. Its mode string changes
        // the header and the lead tags but keeps the contactor panel.
        TerminalDiagramPreset.SUBMERSIBLE_3P_6LEAD -> drawSixStudSplitDiagram(textMeasurer, "SUBMERSIBLE_6LEAD")
    }
}

/**
 * Draws the terminal-block backdrop in a fixed order so later layers sit on earlier ones: dark
 * body, an inner base inset by 4dp, outline, four corner screws, optional column dividers,
 * optional badge, optional PE screw. Position and size are in pixels, and callers draw it before
 * bridges and studs so those paint over it. The offsets inside are in dp, so on a small box the
 * screws keep their size while the body shrinks.
 */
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
    // The body and the outline share cornerR and the same rectangle. The 1.5dp outline stroke is
    // centred on the edge, so half of it lies over the body.
    drawRoundRect(
        color = Color(0xFF171E2C),
        topLeft = Offset(left, top),
        size = Size(width, height),
        cornerRadius = cornerR
    )
    // Inner terminal base
    val inset = 4.dp.toPx()
    // The inner base shrinks by the inset on all four sides, which is why its size subtracts 2 x
    // inset. A 300px-wide box at density 2 has an 8px inset and a 284px inner base. Its 9dp corner
    // radius is smaller than the outer 12dp, so the two curves run roughly parallel.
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
    // Screw centres sit 8dp in from each edge, inside the 12dp rounded corner, and the 2.6dp head
    // radius keeps each head clear of the outline.
    val safeScrewRadius = 2.6.dp.toPx()
    // The four corners are listed top-left, top-right, bottom-left, bottom-right. The order does
    // not change the result, because every screw is drawn the same way.
    val screwList = listOf(
        Offset(left + screwOffset, top + screwOffset),            // Top Left
        Offset(left + width - screwOffset, top + screwOffset),     // Top Right
        Offset(left + screwOffset, top + height - screwOffset),    // Bottom Left
        Offset(left + width - screwOffset, top + height - screwOffset) // Bottom Right
    )

    // Each screw is a filled head plus a slot reaching 0.6 x radius to each side of its centre.
    // The slot is about 3.1dp long (1.2 x 2.6dp) and stays inside the head.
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
        // Divider i sits at fraction i / columnsCount of the box width: three columns put lines at
        // 1/3 and 2/3, and four columns at 1/4, 1/2 and 3/4. Counts outside 2..4, such as the
        // five-column boxes, get no dividers, and each line stops 10dp short of the top and
        // bottom.
        for (i in 1 until columnsCount) {
            // Worked case: left = 20, width = 300 and columnsCount = 3 give dividers at x = 120
            // and x = 220.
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
        // The badge is centred on the box with its top 3dp below the box's top edge; a null badge
        // draws nothing.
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
        // The PE screw sits 15dp in from the right edge and 13dp up from the bottom. Its centre is
        // about 8.6dp from the bottom-right corner screw, which equals 6dp + 2.6dp, so the earth
        // ring just meets that screw head.
        val earthX = left + width - 15.dp.toPx()
        val earthY = top + height - 13.dp.toPx()
        val earthCenter = Offset(earthX, earthY)
        // A translucent disc is drawn first and then a solid ring of the same radius over it,
        // giving a tinted fill with a sharp edge.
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
        // The PE text starts 16dp above the screw centre, so it sits above the 6dp ring rather
        // than over it.
        drawLabel(
            textMeasurer = textMeasurer,
            text = "PE",
            centerTopLeft = Offset(earthX, earthY - 16.dp.toPx()),
            color = EarthGreenColor,
            sizeSp = 7f
        )
    }
}

/**
 * Draws a titled rounded panel for callers to fill with schematic content. It does not clip, so
 * callers place content themselves using the same left, top, width and height.
 */
private fun DrawScope.drawSchematicPanel(
    textMeasurer: TextMeasurer,
    left: Float,
    top: Float,
    width: Float,
    height: Float,
    title: String
) {
    // The fill and the outline share this radius and rectangle; the 1.2dp outline is drawn after
    // the fill so it stays visible.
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
    // The title is centred across the panel 5dp below its top. Callers start their own lines about
    // 26dp to 42dp below the top to clear it.
    drawLabel(
        textMeasurer = textMeasurer,
        text = title,
        centerTopLeft = Offset(left + width * 0.5f, top + 5.dp.toPx()),
        color = Color(0xFFFBBF24),
        sizeSp = 8.2f
    )
}

/**
 * Draws a bridge as three stacked lines with round caps: the edge colour 2dp wider, the copper
 * body, then a translucent highlight at 28% of the thickness. Round caps extend half a stroke past
 * each end, so a bar drawn from one stud centre to another runs under both stud heads. With the
 * default 9dp the layers are 11dp, 9dp and about 2.5dp wide; call this before drawStud so the
 * studs cover the bar ends.
 */
private fun DrawScope.drawCopperBridgeBar(
    start: Offset,
    end: Offset,
    thicknessDp: Float = 9f
) {
    // thicknessDp is converted once here, and all three strokes derive from it, so the proportions
    // hold for the 6dp to 9dp thicknesses the diagrams pass.
    val thick = thicknessDp.dp.toPx()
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
    // The highlight runs along the same centre line, so it shows as a thin stripe down the middle
    // of the copper body.
    drawLine(
        color = Color(0xFFFDE68A).copy(alpha = 0.55f),
        start = start,
        end = end,
        strokeWidth = thick * 0.28f,
        cap = StrokeCap.Round
    )
}

// Drawing helpers for terminal diagrams: a round stud with an optional text
// label, a text label, and a coil inductor drawn between two points. Each
// helper draws onto a DrawScope.

// ════════════════════════════════════════════════════════════════════════════
// Chain diagram drawing helpers
// ════════════════════════════════════════════════════════════════════════════

private fun DrawScope.drawStud(
    textMeasurer: androidx.compose.ui.text.TextMeasurer,
    center: Offset,
    label: String,
    ringColor: Color,
    radiusDp: Float,
    labelAbove: Boolean = false,
    fontSizeSp: Float = 8f,
) {
    // Draws one stud: dark disc, coloured ring, filled hexagon nut, centre dot and an optional
    // label, all scaled from radiusDp. The 2dp ring stroke is centred on the radius, so the stud's
    // outer edge lies at radiusDp + 1dp.
    val r = radiusDp.dp.toPx()
    // dark fill, then the coloured outer ring
    drawCircle(Color(0xFF0F172A), r, center)
    drawCircle(
        color  = ringColor,
        radius = r,
        center = center,
        style  = Stroke(width = 2.dp.toPx()),
    )
    // hexagon inside
    val hexR = r * 0.54f
    val hexPath = Path()
    // The six vertices sit at 30°, 90°, … 330° on a circle of 0.54 x r. Screen y grows downward,
    // so the 90° and 270° vertices lie straight below and above the centre, giving a point-up
    // hexagon. For r = 10.5dp the nut radius is about 5.7dp.
    for (k in 0 until 6) {
        val angle = Math.toRadians((k * 60.0 + 30.0))
        val vx = center.x + (hexR * cos(angle)).toFloat()
        val vy = center.y + (hexR * sin(angle)).toFloat()
        // The first vertex starts the path and the others extend it; close() below adds the sixth
        // edge back to the start.
        if (k == 0) hexPath.moveTo(vx, vy) else hexPath.lineTo(vx, vy)
    }
    hexPath.close()
    // The hexagon is filled and then stroked in a lighter tone with round joins, so its corners do
    // not form sharp spikes.
    drawPath(hexPath, Color(0xFFD97706))
    drawPath(hexPath, Color(0xFFFDE68A), style = Stroke(width = 0.9.dp.toPx(), join = StrokeJoin.Round))
    // small center dot
    drawCircle(Color(0xFFCBD5E1), r * 0.22f, center)

    // label
    if (label.isNotEmpty()) {
        // An empty label skips both measuring and drawing. The text is measured on every call in a
        // bold monospace style, so its width depends only on the number of characters.
        val tm = textMeasurer.measure(
            text = label,
            style = TextStyle(
                color       = Color.White,
                fontSize    = fontSizeSp.sp,
                fontWeight  = FontWeight.Bold,
                fontFamily  = JetBrainsMonoFontFamily,
            ),
        )
        // The label is centred horizontally on the stud using its measured width.
        val lx = center.x - tm.size.width / 2f
        // Above the stud, the label ends 1.5dp above the ring, so its top is center.y − r −
        // textHeight − 1.5dp; below, its top starts 1.5dp under the ring. Worked: r = 20px, text
        // 24px tall and density 2 put the top at cy − 47 when above, or cy + 23 when below.
        val ly = if (labelAbove) center.y - r - tm.size.height.toFloat() - 1.5.dp.toPx()
                 else center.y + r + 1.5.dp.toPx()
        drawText(tm, topLeft = Offset(lx, ly))
    }
}

/**
 * Draws bold monospace text with its top edge at centerTopLeft.y and its horizontal centre at
 * centerTopLeft.x; every title, tag and panel line in the diagrams goes through it. The text is
 * measured on each call and is not wrapped or shrunk here, so long strings can run past their
 * panel.
 */
private fun DrawScope.drawLabel(
    textMeasurer: androidx.compose.ui.text.TextMeasurer,
    text: String,
    centerTopLeft: Offset,
    color: Color = Color(0xFFE2E8F0),
    sizeSp: Float = 9.5f,
) {
    val m = textMeasurer.measure(
        text  = text,
        style = TextStyle(
            color       = color,
            fontSize    = sizeSp.sp,
            fontWeight  = FontWeight.Bold,
            fontFamily  = JetBrainsMonoFontFamily,
        ),
    )
    // Worked: text measuring 120px wide with centerTopLeft at (300, 10) is drawn from (240, 10).
    drawText(m, topLeft = Offset(centerTopLeft.x - m.size.width / 2f, centerTopLeft.y))
}

/**
 * Draws a winding symbol between two points: a straight lead at each end and a row of bumps
 * between them, built from quadratic curves pushed to one side of the line. It works in any
 * direction, which the triangle and star schematics rely on.
 */
private fun DrawScope.drawCoilInductor(
    start: Offset,
    end: Offset,
    color: Color,
    loops: Int = 3,
    strokeDp: Float = 2.2f,
) {
    val dx = end.x - start.x
    val dy = end.y - start.y
    // dist is in pixels. Below 12px there is no room for leads and loops, so a plain line is drawn
    // and the function returns early.
    val dist = hypot(dx.toDouble(), dy.toDouble()).toFloat()
    if (dist < 12f) {
        drawLine(color, start, end, strokeWidth = strokeDp.dp.toPx(), cap = StrokeCap.Round)
        return
    }
    // From the angle, cosine and sine give the unit direction (ux, uy) from start to end.
    val angle = atan2(dy.toDouble(), dx.toDouble()).toFloat()
    val ux = cos(angle.toDouble()).toFloat()
    val uy = sin(angle.toDouble()).toFloat()
    // The normal (nx, ny) is the direction turned by 90°, and the bumps are pushed along it. A
    // left-to-right line (ux = 1, uy = 0) gets the normal (0, 1), which points down on screen, so
    // its bumps hang below; swapping start and end moves them to the other side.
    val nx = -uy
    val ny = ux

    // Each lead takes 22% of the length, leaving 56% for the loops. A 100px coil gets 22px leads
    // and a 56px coil span.
    val leadLen = dist * 0.22f
    val coilSpan = dist - 2f * leadLen
    // The amplitude is capped at 6dp so long coils stay low, while short coils shrink it to
    // coilSpan / (loops x 1.5). Worked: a 56px span with 3 loops gives 56 / 4.5 ≈ 12.4px; at
    // density 2 the cap is 12px, so amp = 12px.
    val amp = minOf(6.dp.toPx(), coilSpan / (loops * 1.5f))

    // p1 and p2 are where the leads end and the coil section begins and ends.
    val p1 = Offset(start.x + ux * leadLen, start.y + uy * leadLen)
    val p2 = Offset(end.x - ux * leadLen, end.y - uy * leadLen)

    // Lead lines
    drawLine(color, start, p1, strokeWidth = strokeDp.dp.toPx(), cap = StrokeCap.Round)
    drawLine(color, p2, end, strokeWidth = strokeDp.dp.toPx(), cap = StrokeCap.Round)

    // Coil bumps
    val step = coilSpan / loops
    val coilPath = Path()
    coilPath.moveTo(p1.x, p1.y)
    // Loop k covers one step starting at leadLen + k x step. Its curve ends back on the line and
    // bends through a control point at mid-step, pushed 1.5 x amp along the normal. A quadratic
    // curve reaches half its control offset at the middle, so each bump peaks 0.75 x amp off the
    // line, which is 9px for amp = 12px.
    for (k in 0 until loops) {
        val segStart = leadLen + k * step
        val segMid = segStart + step * 0.5f
        val segEnd = segStart + step
        val control = Offset(
            start.x + ux * segMid + nx * amp * 1.5f,
            start.y + uy * segMid + ny * amp * 1.5f,
        )
        // next lies on the centre line, so bumps meet on the axis and the last one ends exactly at
        // p2, where the second lead begins.
        val next = Offset(start.x + ux * segEnd, start.y + uy * segEnd)
        coilPath.quadraticTo(control.x, control.y, next.x, next.y)
    }
    // The path is only stroked; filling it would shade the area under each bump.
    drawPath(coilPath, color, style = Stroke(width = strokeDp.dp.toPx(), cap = StrokeCap.Round))
}

/**
 * Draws the six-stud terminal box for [mode] ("STAR", "DELTA", "SUBMERSIBLE_6LEAD" or a Y/Δ starter)
 * with its copper bridges or leads, and on the right a schematic panel with the internal coils
 * or the K1/K2/K3 contactors.
 */
private fun DrawScope.drawSixStudSplitDiagram(textMeasurer: TextMeasurer, mode: String) {
    // Everything below is placed as a fraction of the canvas width w and height h, so the diagram
    // stretches with the canvas instead of keeping a fixed aspect ratio.
    val w = size.width
    val h = size.height

    // 0. Dynamic Header Label
    val headerText = when (mode) {
        "STAR" -> "STAR (Y): BRIDGE W2-U2-V2 • FEED U1-V1-W1 (220V/COIL)"
        "DELTA" -> "DELTA (Δ): 3 VERTICAL BRIDGES • FEED U1-V1-W1 (380V/COIL)"
        "SUBMERSIBLE_6LEAD" -> "SUBMERSIBLE 6-LEAD: DUAL 3-CORE CABLE TO Y/Δ PANEL"
        else -> "Y/Δ STARTER: NO BOX BRIDGES • 6 LEADS TO K1, K2 & K3"
    }
    // The header is centred with its top at 2% of the height, the same spot and about the same
    // size as the other diagrams use, so switching presets does not move the title.
    drawLabel(textMeasurer, headerText, Offset(w * 0.5f, h * 0.02f), Color(0xFF4ADE80), 8.8f)

    // ── BAKELITE TERMINAL PLATE GEOMETRY ──
    val boxLeft = w * 0.03f
    // The box spans 16% to 74% of the height and 3% to 55% of the width. The right panel later
    // reuses boxTop and boxH so both sides line up.
    val boxTop = h * 0.16f
    val boxW = w * 0.52f
    val boxH = h * 0.58f

    // 1. Bakelite housing plate under the studs
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3)

    // ── DRAW STUDS (Standard Vertical Column Layout) ──
    val colCount = 3
    // The three stud columns sit at 21%, 50% and 79% of the box width; the top row is at 31% and
    // the bottom row at 72% of the box height.
    val xCols = listOf(boxLeft + boxW * 0.21f, boxLeft + boxW * 0.50f, boxLeft + boxW * 0.79f)
    val topStudY = boxTop + boxH * 0.31f   // Row 1: W2/U2/V2 (connector side)
    val botStudY = boxTop + boxH * 0.72f   // Row 2: U1/V1/W1 (supply side)

    // The top labels run W2, U2, V2, so each column pairs a start terminal below with the end
    // terminal of the previous phase above it. That is what lets the DELTA branch use straight
    // vertical bridges.
    val labelTops = listOf("W2", "U2", "V2")
    val labelBots = listOf("U1", "V1", "W1")
    val labelsLine = listOf("L1", "L2", "L3")
    val lineColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Bridges and leads are drawn before the studs in the loop below, so the stud heads cover the
    // bar and wire ends.
    if (mode == "STAR") {
        // STAR (Y): W2-U2-V2 Copper Box Links on the inside terminal plate
        val p1 = Offset(xCols[0], topStudY)
        // One bar from the left top stud to the right top stud passes under the middle stud as
        // well, joining W2, U2 and V2 into the star point.
        val p2 = Offset(xCols[2], topStudY)
        drawCopperBridgeBar(p1, p2)
    } else if (mode == "DELTA") {
        // DELTA (Δ): U1-W2, V1-U2, W1-V2 vertical Copper Box Links inside terminal plate
        for (x in xCols) {
            // In DELTA each column gets its own vertical bar from top stud to bottom stud, which
            // gives the pairs U1-W2, V1-U2 and W1-V2.
            val pTop = Offset(x, topStudY)
            val pBot = Offset(x, botStudY)
            drawCopperBridgeBar(pTop, pBot)
        }
    } else {
        // STARTER / SUBMERSIBLE: leads from the top studs up to the K2/K3 tags
        val leadLabels = if (mode == "SUBMERSIBLE_6LEAD") listOf("C2-W2", "C2-U2", "C2-V2") else listOf("K2/K3", "K2/K3", "K2/K3")
        // Starter and submersible modes have no bridges. Instead, each top stud gets a lead
        // running up to a tag, showing that the six ends leave the box separately.
        for (i in 0 until colCount) {
            // (i + 2) % 3 maps columns 0, 1 and 2 to colours 2, 0 and 1 (W, U, V), matching the
            // W2, U2, V2 labels.
            val col = lineColors[(i + 2) % 3] // same color as the top stud
            val start = Offset(xCols[i], topStudY)
            // The lead runs from the stud centre up to 10% of the height. The tag's top sits 4dp
            // above 7%, so the text ends near the top of the lead.
            val end = Offset(xCols[i], h * 0.10f)
            drawLine(
                color = col,
                start = start,
                end = end,
                strokeWidth = 2.4.dp.toPx()
            )
            // Lead terminal tag
            drawLabel(textMeasurer, leadLabels[i], Offset(xCols[i], h * 0.07f - 4.dp.toPx()), Color(0xFFFBBF24), 7.5f)
        }
    }

    // Draw Bottom Row Supply Leads (L1, L2, L3) & Labels
    for (i in 0 until colCount) {
        // Supply leads start 11dp below the bottom stud centre, just outside its 10.5dp head, and
        // run down to 81% of the height, with the L tag at 82%.
        val col = lineColors[i]
        // Supply lead line
        drawLine(
            color = col,
            start = Offset(xCols[i], botStudY + 11.dp.toPx()),
            end = Offset(xCols[i], h * 0.81f),
            strokeWidth = 2.8.dp.toPx()
        )
        // Supply terminal tag
        drawLabel(textMeasurer, labelsLine[i], Offset(xCols[i], h * 0.82f), lineColors[i], 9.5f)

        // Draw physical studs with their labels
        drawStud(textMeasurer, Offset(xCols[i], topStudY), labelTops[i], lineColors[(i + 2) % 3], 10.5f)
        // Both studs of the column are drawn last in the same pass, over the bars and leads
        // already painted; the bottom stud takes its own column's phase colour.
        drawStud(textMeasurer, Offset(xCols[i], botStudY), labelBots[i], lineColors[i], 10.5f)
    }

    // 2. DRAW CIRCUIT DETAILS ON RIGHT (INTERNAL COILS OR CONTACTORS)
    val panelLeft = w * 0.58f
    // The right panel runs from 58% to 97% of the width and shares the box's top and height.
    val panelW = w * 0.39f
    val panelTop = boxTop
    val panelH = boxH
    // Only STAR and DELTA get a coil title; every other mode, including the submersible one, gets
    // the contactor title.
    val title = when (mode) {
        "STAR" -> "INTERNAL Y COILS"
        "DELTA" -> "INTERNAL Δ COILS"
        else -> "K1/K2/K3 CONTACTORS"
    }
    drawSchematicPanel(textMeasurer, panelLeft, panelTop, panelW, panelH, title)

    val centX = panelLeft + panelW * 0.5f
    // The symbol centre sits 56% down the panel, below the title. Its radius is a third of the
    // panel's smaller side, so it fits whether the panel is tall or wide.
    val centY = panelTop + panelH * 0.56f
    val rad = minOf(panelW, panelH) * 0.33f

    if (mode == "STAR") {
        // Y coil with center tap
        val startAngles = listOf(-90.0, 30.0, 150.0)
        val cCenter = Offset(centX, centY + 4.dp.toPx())
        // The arms point at −90°, 30° and 150°. With y growing downward these are straight up,
        // lower right and lower left, 120° apart.
        for ((idx, angleDeg) in startAngles.withIndex()) {
            // theta converts the angle from degrees to radians for cos and sin.
            val theta = Math.PI * angleDeg / 180.0
            // coilEnd lies rad from the shifted centre along the arm. Each coil runs from the
            // centre outward, so the bumps face the normal side of each arm.
            val coilEnd = Offset(cCenter.x + (rad * cos(theta)).toFloat(), cCenter.y + (rad * sin(theta)).toFloat())
            drawCoilInductor(cCenter, coilEnd, lineColors[idx], 3)
            // A dot marks each outer end. The label goes 14dp above the upward arm and 5dp below
            // the two lower arms, so the text stays off the coils.
            drawCircle(color = lineColors[idx], radius = 4.dp.toPx(), center = coilEnd)
            // Tag each outer end in matching color
            drawLabel(textMeasurer, labelBots[idx], Offset(coilEnd.x, if (idx == 0) coilEnd.y - 14.dp.toPx() else coilEnd.y + 5.dp.toPx()), lineColors[idx], 8.2f)
        }
        // Draw solid golden dot at coil center junction
        drawCircle(color = CopperJumperColor, radius = 5.dp.toPx(), center = cCenter)
        // The star-point tag sits 8dp under the centre dot and names the three studs joined there.
        drawLabel(textMeasurer, "W2-U2-V2", Offset(cCenter.x, cCenter.y + 8.dp.toPx()), Color(0xFFFBBF24), 7.2f)
    } else if (mode == "DELTA") {
        // Triangle Δ coil
        val pU = Offset(centX, centY - rad * 0.9f)
        // The triangle corners are top, lower right and lower left, scaled from rad to fit the
        // panel; the factors 0.92 and 0.65 make the triangle slightly wider than tall.
        val pV = Offset(centX + rad * 0.92f, centY + rad * 0.65f)
        val pW = Offset(centX - rad * 0.92f, centY + rad * 0.65f)

        // The edges go top→right, right→left and left→top in U, V, W colour order; the order of
        // the two end points decides which side each coil's bumps face.
        drawCoilInductor(pU, pV, PhaseUColor, 3)
        drawCoilInductor(pV, pW, PhaseVColor, 3)
        drawCoilInductor(pW, pU, PhaseWColor, 3)

        // Junction dots with their terminal pairs
        val connectors = listOf(Pair(pU, "U1+W2"), Pair(pV, "V1+U2"), Pair(pW, "W1+V2"))
        // Each corner gets a copper dot and the names of the two studs bridged there. The top
        // label goes above its corner and the other two go below theirs.
        for ((idx, ent) in connectors.withIndex()) {
            val pt = ent.first
            val lab = ent.second
            drawCircle(color = CopperJumperColor, radius = 4.5.dp.toPx(), center = pt)
            drawLabel(textMeasurer, lab, Offset(pt.x, if (idx == 0) pt.y - 14.dp.toPx() else pt.y + 6.dp.toPx()), lineColors[idx], 7.4f)
        }
    } else {
        // Contactor Switcher Matrix Display
        val matrixW = panelW * 0.72f
        // Each contactor row is a 22dp-tall box 72% of the panel's width, centred with (panelW −
        // matrixW) / 2 spare on each side. A 200px panel gives a 144px box with 28px margins.
        val matrixH = 22.dp.toPx()
        val mx = panelLeft + (panelW - matrixW) / 2f
        // The K1, K2 and K3 boxes start at 25%, 50% and 75% of the panel height.
        val k1Prop = panelTop + panelH * 0.25f
        val k2Prop = panelTop + panelH * 0.50f
        val k3Prop = panelTop + panelH * 0.75f

        // A local data class that exists only inside this branch, holding each row's y, colour and
        // text.
        data class ContactorLine(val y: Float, val clr: Color, val text: String)
        // Rows are placed by their y values, not by list order, so K3 is listed second but drawn
        // lowest.
        val items = listOf(
            ContactorLine(k1Prop, Color(0xFF0284C7), "K1 MAIN -> U1,V1,W1"),
            ContactorLine(k3Prop, CopperJumperColor, "K3 STAR (t=0..5s) W2-U2-V2"),
            ContactorLine(k2Prop, Color(0xFF16A34A), "K2 DELTA (RUN) -> L2,L3,L1")
        )

        // Each row is a translucent fill, then an outline in the same colour, then white text
        // whose top is 4dp below the box top.
        for (item in items) {
            // Box fill
            drawRoundRect(
                color = item.clr.copy(alpha = 0.22f),
                topLeft = Offset(mx, item.y),
                size = Size(matrixW, matrixH),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(5.dp.toPx())
            )
            // Box border
            drawRoundRect(
                color = item.clr,
                topLeft = Offset(mx, item.y),
                size = Size(matrixW, matrixH),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(5.dp.toPx()),
                style = Stroke(width = 1.2.dp.toPx())
            )

            // Text
            drawLabel(textMeasurer, item.text, Offset(centX, item.y + 4.dp.toPx()), Color.White, 7.2f)
        }
    }

    // Draw footer warning
    drawLabel(textMeasurer, "IEC 60034 STANDARD 6-STUD • CHECK INSULATION BEFORE ENERGIZING", Offset(w * 0.5f, h * 0.91f), Color(0xFF94A3B8), 8.0f)
}

/**
 * Draws a 9-lead board as a 3x3 grid, with T7 to T9 on top, T4 to T6 in the middle and T1 to T3 at
 * the bottom. isDelta and highVoltage choose the strapping. Feed tags name the studs each line
 * joins, and a star or delta sketch goes on the right.
 */
private fun DrawScope.drawNineLeadDiagram(
    textMeasurer: TextMeasurer,
    isDelta: Boolean,
    highVoltage: Boolean // 460V for Series, 230V for Parallel Bridge
) {
    val w = size.width
    val h = size.height

    // 1. Title Label
    val modeTitle = if (!isDelta) {
        if (highVoltage) "9-LEAD STAR 460V (SERIES Y): JOIN (T4-T7),(T5-T8),(T6-T9)"
        else "9-LEAD STAR 230V (PARALLEL YY): BRIDGE T4-T5-T6 + TIE T1+T7.."
    } else {
        if (highVoltage) "9-LEAD DELTA 460V (SERIES Δ): JOIN (T4-T7),(T5-T8),(T6-T9)"
        else "9-LEAD DELTA 230V (PARALLEL ΔΔ): L1(T1,T6,T7) L2(T2,T4,T8) L3(T3,T5,T9)"
    }

    // The title colour depends only on highVoltage.
    drawLabel(textMeasurer, modeTitle, Offset(w * 0.5f, h * 0.02f), if (highVoltage) Color(0xFFFBBF24) else Color(0xFF4ADE80), 8.5f)

    // The box spans 3% to 56% of the width and 14% to 78% of the height.
    val boxLeft = w * 0.03f
    val boxW = w * 0.53f
    val boxTop = h * 0.14f
    val boxH = h * 0.64f

    // Terminal board backdrop
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3)

    // The rows sit at 21%, 52% and 82% of the box height.
    val row1Y = boxTop + boxH * 0.21f // T7, T8, T9
    val row2Y = boxTop + boxH * 0.52f // T4, T5, T6
    val row3Y = boxTop + boxH * 0.82f // T1, T2, T3

    // Stud X Centers
    val cols = listOf(boxLeft + boxW * 0.20f, boxLeft + boxW * 0.50f, boxLeft + boxW * 0.80f)
    // All three studs in column i, and that column's feed line, use phase colour i.
    val pColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // 2. Draw strap bridges (Copper bars) and jumper wiring
    if (highVoltage) {
        // Columnar Series joins: T4 to T7, T5 to T8, T6 to T9
        cols.forEach { x ->
            drawCopperBridgeBar(Offset(x, row1Y), Offset(x, row2Y), 7.5f)
        }
    } else {
        // The parallel case differs between star and delta. Star bridges the middle row and loops
        // each top stud down to its bottom stud; delta adds side buses and dashed cross links.
        if (!isDelta) {
            // Star 230V: T4, T5, T6 bridged across row 2
            drawCopperBridgeBar(Offset(cols[0], row2Y), Offset(cols[2], row2Y), 7.5f)

            // For Star 230V, connect corresponding T1-T7, T2-T8, T3-T9 individually using flanking cables/jumpers
            cols.forEachIndexed { i, x ->
                // A flex jumper connecting the top and bottom studs of the same column
                // Offset to show wire looping to pin
                val jumperOffset = 13.dp.toPx()
                // Each jumper is three segments forming a bracket 13dp right of the column: out
                // from the top stud, down past the middle row, and back into the bottom stud, so
                // it does not touch the middle stud it passes.
                drawLine(pColors[i], Offset(x, row1Y), Offset(x + jumperOffset, row1Y), 2.5f.dp.toPx())
                drawLine(pColors[i], Offset(x + jumperOffset, row1Y), Offset(x + jumperOffset, row3Y), 2.5f.dp.toPx())
                drawLine(pColors[i], Offset(x, row3Y), Offset(x + jumperOffset, row3Y), 2.5f.dp.toPx())
            }
        } else {
            // Delta 230V Parallel: side buses tie each top stud to the bottom stud of its column,
            // the first bus to the left, the other two to the right

            // Bus L1: T7 to T1
            val t6X = cols[0] - 12.dp.toPx()
            // The first bus bends 12dp left of column 0. t6X, t4X and t5X are simply the x
            // positions of the three buses.
            drawLine(pColors[0], Offset(cols[0], row1Y), Offset(t6X, row1Y), 2.4f.dp.toPx())
            drawLine(pColors[0], Offset(t6X, row1Y), Offset(t6X, row3Y), 2.4f.dp.toPx())
            drawLine(pColors[0], Offset(cols[0], row3Y), Offset(t6X, row3Y), 2.4f.dp.toPx())

            // Bus L2: T8 to T2
            val t4X = cols[1] + 12.dp.toPx()
            // The second and third buses bend 12dp to the right of their columns.
            drawLine(pColors[1], Offset(cols[1], row1Y), Offset(t4X, row1Y), 2.4f.dp.toPx())
            drawLine(pColors[1], Offset(t4X, row1Y), Offset(t4X, row3Y), 2.4f.dp.toPx())
            drawLine(pColors[1], Offset(cols[1], row3Y), Offset(t4X, row3Y), 2.4f.dp.toPx())

            // Bus L3: T9 to T3
            val t5X = cols[2] + 12.dp.toPx()
            drawLine(pColors[2], Offset(cols[2], row1Y), Offset(t5X, row1Y), 2.4f.dp.toPx())
            drawLine(pColors[2], Offset(t5X, row1Y), Offset(t5X, row3Y), 2.4f.dp.toPx())
            drawLine(pColors[2], Offset(cols[2], row3Y), Offset(t5X, row3Y), 2.4f.dp.toPx())

            // External parallel Delta interconnects (Cross link)
            val interRowY = (row2Y + row3Y) * 0.52f // interconnects line
            // The dashed cross links join each middle-row stud to another column's line. interRowY
            // is the sum of the two row y values times 0.52, so rows at 300px and 400px put it at
            // 364px, a little lower than their midpoint of 350px.
            drawLine(PhaseUColor, Offset(cols[2], row2Y), Offset(cols[2], interRowY - 4.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))
            // Dash pattern arrays are in pixels, not dp: 7px on and 4px off, so the dashes look
            // smaller on denser screens.
            drawLine(PhaseUColor, Offset(cols[2], interRowY - 4.dp.toPx()), Offset(cols[0], interRowY - 4.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))
            
            // The three links are offset −4dp, +2dp and +8dp from interRowY, so their horizontal
            // runs stay apart.
            drawLine(PhaseVColor, Offset(cols[0], row2Y), Offset(cols[0], interRowY + 2.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))
            drawLine(PhaseVColor, Offset(cols[0], interRowY + 2.dp.toPx()), Offset(cols[1], interRowY + 2.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))

            drawLine(PhaseWColor, Offset(cols[1], row2Y), Offset(cols[1], interRowY + 8.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))
            drawLine(PhaseWColor, Offset(cols[1], interRowY + 8.dp.toPx()), Offset(cols[2], interRowY + 8.dp.toPx()), 2.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(7f, 4f)))
        }
    }

    // Draw individual numeric stud nodes
    val upperLabels = listOf("T7", "T8", "T9")
    val middleLabels = listOf("T4", "T5", "T6")
    val lowerLabels = listOf("T1", "T2", "T3")

    // The feed tags list the studs each line ties together, chosen from series, parallel star or
    // parallel delta. "1,7" means T1 and T7.
    val feedLbl = if (highVoltage) listOf("L1(T1)", "L2(T2)", "L3(T3)") else if (!isDelta) listOf("L1(1,7)", "L2(2,8)", "L3(3,9)") else listOf("L1(1,6,7)", "L2(2,4,8)", "L3(3,5,9)")

    // For each column: a feed line from 10dp below the bottom stud down to 83% of the height, its
    // tag at 84%, then the three studs on top.
    cols.forEachIndexed { i, x ->
        // Supply feed line below the lowest stud
        drawLine(pColors[i], Offset(x, row3Y + 10.dp.toPx()), Offset(x, h * 0.83f), 2.6f.dp.toPx())
        drawLabel(textMeasurer, feedLbl[i], Offset(x, h * 0.84f), pColors[i], 7.4f)

        // Draw Stud nodes
        drawStud(textMeasurer, Offset(x, row1Y), upperLabels[i], pColors[i], 9.5f, fontSizeSp = 8.4f)
        drawStud(textMeasurer, Offset(x, row2Y), middleLabels[i], pColors[i], 9.5f, fontSizeSp = 8.4f)
        drawStud(textMeasurer, Offset(x, row3Y), lowerLabels[i], pColors[i], 9.5f, fontSizeSp = 8.4f)
    }

    // 3. Internal Schematic Windings drawing (Star / Delta config)
    val panLeft = w * 0.59f
    // The right panel spans 59% to 97% of the width, with the same top and height as the box.
    val panW = w * 0.38f
    val panTitle = if (!isDelta) {
        if (highVoltage) "SERIES Y (460V)" else "PARALLEL YY (230V)"
    } else {
        if (highVoltage) "SERIES Δ (460V)" else "PARALLEL ΔΔ (230V)"
    }

    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, panTitle)

    val cX = panLeft + panW * 0.5f
    val cY = boxTop + boxH * 0.56f
    // The symbol radius is 32% of the panel's smaller side.
    val rad = minOf(panW, boxH) * 0.32f

    // The star sketch has three arms from a centre shifted 6dp down, each with a joint dot partway
    // along and a coloured dot at its tip.
    if (!isDelta) {
        // Star Y Schematic
        val angles = listOf(-90.0, 30.0, 150.0)
        val centerPt = Offset(cX, cY + 6.dp.toPx())

        angles.forEachIndexed { i, angle ->
            val rad2 = (angle * PI) / 180.0
            // endPt lies 52% along the arm and marks the join between the two coil halves of the
            // phase; surfacePt is the tip of the arm.
            val endPt = Offset(
                centerPt.x + (rad * 0.52f * cos(rad2)).toFloat(),
                centerPt.y + (rad * 0.52f * sin(rad2)).toFloat()
            )
            val surfacePt = Offset(
                centerPt.x + (rad * cos(rad2)).toFloat(),
                centerPt.y + (rad * sin(rad2)).toFloat()
            )

            // Wire drawing from Star center directly to coil surfaces
            drawLine(pColors[i], centerPt, surfacePt, 2.5f.dp.toPx(), cap = StrokeCap.Round)
            // Joint dot along the arm and terminal dot at its end
            drawCircle(CopperJumperColor, 3.5f.dp.toPx(), center = endPt)
            drawCircle(pColors[i], 4.dp.toPx(), center = surfacePt)

            // Series shows only T1 to T3 at the tips, while parallel shows the tied pair; for
            // example, i = 0 gives "T1+T7".
            val termLabel = if (highVoltage) "T${i + 1}" else "T${i + 1}+T${i + 7}"
            // The label goes 14dp above the top arm's tip and 6dp below the tips of the lower
            // arms.
            val labelOffset = if (i == 0) surfacePt.y - 14.dp.toPx() else surfacePt.y + 6.dp.toPx()
            drawLabel(textMeasurer, termLabel, Offset(surfacePt.x, labelOffset), pColors[i], 7.4f)
        }

        // Draw Star center neutral node jumper dot
        drawCircle(CopperJumperColor, 4.5f.dp.toPx(), center = centerPt)
        // The centre tag names the internal star in series mode, and the bridged T4-T5-T6 point
        // plus the internal star in parallel mode.
        val starPointText = if (highVoltage) "INT-Y" else "T4-5-6+Y"
        drawLabel(textMeasurer, starPointText, Offset(centerPt.x, centerPt.y + 7.dp.toPx()), Color(0xFFFBBF24), 7.2f)
    } else {
        // Delta triangular nodes
        val p1 = Offset(cX, cY - rad * 0.85f) // Top vertex (L1)
        // The triangle corners are labelled L1 (top), L2 (lower right) and L3 (lower left) further
        // down.
        val p2 = Offset(cX + rad * 0.9f, cY + rad * 0.65f) // Bottom Right (L2)
        val p3 = Offset(cX - rad * 0.9f, cY + rad * 0.65f) // Bottom Left (L3)

        // The edges pair the corners in the same order as the phase colours they are drawn in.
        val coils = listOf(Pair(p1, p2), Pair(p2, p3), Pair(p3, p1))
        coils.forEachIndexed { i, pair ->
            // Draw coil representation lines on edges between nodes
            drawLine(pColors[i], pair.first, pair.second, 2.5f.dp.toPx(), cap = StrokeCap.Round)
            // Midpoint dot on each coil, copper when the windings are in series
            val mid = Offset((pair.first.x + pair.second.x) / 2f, (pair.first.y + pair.second.y) / 2f)
            // The edge midpoint dot is copper in series mode, marking the strapped join inside
            // each side, and takes the edge's phase colour in parallel mode.
            val dotClr = if (highVoltage) CopperJumperColor else pColors[i]
            drawCircle(dotClr, 3.5f.dp.toPx(), center = mid)
        }

        // Topology points of origin (L1, L2, L3 anchors)
        val vLabels = listOf(Pair(p1, "L1"), Pair(p2, "L2"), Pair(p3, "L3"))
        vLabels.forEachIndexed { i, pair ->
            drawCircle(pColors[i], 4.5f.dp.toPx(), center = pair.first)
            // The top corner's label goes 14dp above it and the other two go 6dp below.
            val yLine = if (i == 0) pair.first.y - 14.dp.toPx() else pair.first.y + 6.dp.toPx()
            drawLabel(textMeasurer, pair.second, Offset(pair.first.x, yLine), pColors[i], 8.0f)
        }

        // The panel footer names the series joins, or notes two coils per side in parallel mode.
        val datNote = if (highVoltage) "T4-7 / T5-8 / T6-9" else "2 COILS // PER SIDE"
        drawLabel(textMeasurer, datNote, Offset(cX, boxTop + boxH - 15.dp.toPx()), Color(0xFF94A3B8), 7.2f)
    }
}

// PHASE CONDUCTOR COLORS

/**
 * Draws a 12-Lead Bakelite terminal block (4 rows × 3 columns) for star or delta at 230V or 460V.
 * Low-voltage configurations:
 * - 12-Lead Star (Star-of-Star): 
 *   Connect T10,T11,T12 (Star Point 1), T4,T5,T6 (Star Point 2), mains L1=T1+T7, L2=T2+T8, L3=T3+T9.
 * - 12-Lead Delta (Double Delta):
 *   Connect T1,T6,T7,T12 (L1); T2,T4,T8,T10 (L2); T3,T5,T9,T11 (L3).
 */
private fun DrawScope.drawTwelveLeadDiagram(textMeasurer: TextMeasurer, isDelta: Boolean, highVoltage: Boolean) {
    // Draws the board, adds bridges, loops or dashed links for the chosen flag pair, and places
    // studs over them. It finishes with supply tags and a right panel of five text lines.
    val width = size.width
    val height = size.height

    // Title shows the simplified 12-lead configuration (JOIN vs TIE)
    val titleText = when {
        // The four conditions cover each flag combination once; the final else is delta at 230V.
        !isDelta && highVoltage -> "12-LEAD STAR 460V (SERIES Y): STAR T10-T11-T12 + JOIN (4-7)(5-8)(6-9)"
        !isDelta && !highVoltage -> "12-LEAD STAR 230V (YY): STAR T4-5-6 & T10-11-12 + TIE (1-7)(2-8)(3-9)"
        isDelta && highVoltage -> "12-LEAD DELTA 460V (SERIES Δ): JOIN (4-7)(5-8)(6-9) + (1-12)(2-10)(3-11)"
        else -> "12-LEAD DELTA 230V (ΔΔ): L1(1,6,7,12) L2(2,4,8,10) L3(3,5,9,11)"
    }
    // The box spans 3% to 58% of the width and 13% to 80% of the height.
    drawLabel(textMeasurer, titleText, Offset(width * 0.5f, height * 0.02f), if (highVoltage) Color(0xFFFBBF24) else Color(0xFF4ADE80), 8f)

    // 1. Bakelite box
    val boxLeft = width * 0.03f
    val boxWidth = width * 0.55f
    val boxTop = height * 0.13f
    val boxHeight = height * 0.67f
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxWidth, boxHeight, 3)

    // Grid coordinates
    val cols = listOf(
        boxLeft + boxWidth * 0.20f,
        boxLeft + boxWidth * 0.50f,
        boxLeft + boxWidth * 0.80f
    )
    // ys runs top to bottom: index 0 is the T10 row and index 3 the T1 row, so names[row] below
    // must keep the same order.
    val ys = listOf(
        boxTop + boxHeight * 0.16f,  // Row 4: T10,T11,T12
        boxTop + boxHeight * 0.39f,  // Row 3: T7,T8,T9
        boxTop + boxHeight * 0.62f,  // Row 2: T4,T5,T6
        boxTop + boxHeight * 0.85f   // Row 1: T1,T2,T3
    )

    val phaseColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // 2. Connections based on configuration
    if (!isDelta) {
        // STAR-OF-STAR configurations
        if (highVoltage) {
            // 460V Series Y: TEEs (4-7), (5-8), (6-9) + Star point T10-T11-T12
            drawCopperBridgeBar(Offset(cols[0], ys[0]), Offset(cols[2], ys[0]), 7f) // Bridge T10, T11, T12

            // Inter-row joins
            drawCopperBridgeBar(Offset(cols[0], ys[1]), Offset(cols[0], ys[2]), 7f) // T7 == T4
            // In series star each column gets a short vertical bar between ys[1] and ys[2],
            // joining T7 to T4, T8 to T5 and T9 to T6.
            drawCopperBridgeBar(Offset(cols[1], ys[1]), Offset(cols[1], ys[2]), 7f) // T8 == T5
            drawCopperBridgeBar(Offset(cols[2], ys[1]), Offset(cols[2], ys[2]), 7f) // T9 == T6
        } else {
            // Parallel star draws two horizontal bars, one across the T10 row and one across the
            // T4 row, giving two star points.
            drawCopperBridgeBar(Offset(cols[0], ys[0]), Offset(cols[2], ys[0]), 7f) // Bridge T10, T11, T12

            // Second star point
            drawCopperBridgeBar(Offset(cols[0], ys[2]), Offset(cols[2], ys[2]), 7f) // Bridge T4, T5, T6

            // 230V Double Star: TOPO concentric loops (Three separate phase loops passing by each other)
            val loopOffset = 13.dp
            // Each phase loop runs out from the T7-row stud, down past the T4 row and back into
            // the T1-row stud. This ties T1+T7, T2+T8 and T3+T9 without touching the bridged
            // middle studs.
            for (i in 0..2) {
                val col = cols[i]
                val color = phaseColors[i]
                val loopX = col + loopOffset.toPx()
                val topY = ys[1]
                val botY = ys[3]

                // Draw top link
                drawLine(color = color, start = Offset(col, topY), end = Offset(loopX, topY), strokeWidth = 2.2.dp.toPx())
                // Draw outer loop line vertical
                drawLine(color = color, start = Offset(loopX, topY), end = Offset(loopX, botY), strokeWidth = 2.2.dp.toPx())
                // Draw bottom link
                drawLine(color = color, start = Offset(col, botY), end = Offset(loopX, botY), strokeWidth = 2.2.dp.toPx())
            }
        }
    } else {
        // DELTA configurations
        if (highVoltage) {
            // 460V Series Δ: joins (4-7), (5-8), (6-9) + separate jumpers (1-12), (2-10), (3-11)
            drawCopperBridgeBar(Offset(cols[0], ys[1]), Offset(cols[0], ys[2]), 7f) // T4 == T7
            // Series delta uses the same three vertical joins as series star but leaves the T10
            // row unbridged.
            drawCopperBridgeBar(Offset(cols[1], ys[1]), Offset(cols[1], ys[2]), 7f) // T5 == T8
            drawCopperBridgeBar(Offset(cols[2], ys[1]), Offset(cols[2], ys[2]), 7f) // T6 == T9

            // Dashed external link tracing the L1 jumper (T1-T12)
            val yTop = ys[0] // Row 4
            // A dashed path traces the L1 pair from T12 to T1 in three segments running 13dp left
            // of column 0; the other delta pairs are named in the supply tags below.
            val yBot = ys[3] // Row 1
            // Draw simple line indicators tracing external links on left side
            drawLine(
                color = PhaseUColor, // L1
                start = Offset(cols[2], yTop), // T12
                end = Offset(cols[0] - 13.dp.toPx(), yTop),
                strokeWidth = 2.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f), 0f)
            )
            drawLine(
                color = PhaseUColor,
                start = Offset(cols[0] - 13.dp.toPx(), yTop),
                end = Offset(cols[0] - 13.dp.toPx(), yBot),
                strokeWidth = 2.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f), 0f)
            )
            drawLine(
                color = PhaseUColor,
                start = Offset(cols[0] - 13.dp.toPx(), yBot),
                end = Offset(cols[0], yBot),
                strokeWidth = 2.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f), 0f)
            )
        } else {
            // 230V Double Δ parallel pairs: TOPO concentric loops!
            val loopOffset = 12.dp
            // Parallel delta draws the same bracket loops as parallel star, 12dp from each column,
            // and no bars; the other ties are listed in the supply tags.
            for (i in 0..2) {
                val col = cols[i]
                val color = phaseColors[i]
                val loopX = col + loopOffset.toPx()
                val topY = ys[1] // Row 3
                val botY = ys[3] // Row 1

                // Top horizontal link
                drawLine(color = color, start = Offset(col, topY), end = Offset(loopX, topY), strokeWidth = 2.2.dp.toPx())
                // Outer vertical line
                drawLine(color = color, start = Offset(loopX, topY), end = Offset(loopX, botY), strokeWidth = 2.2.dp.toPx())
                // Bottom horizontal link
                drawLine(color = color, start = Offset(col, botY), end = Offset(loopX, botY), strokeWidth = 2.2.dp.toPx())
            }
        }
    }

    // 3. Draw terminal studs & target rows
    val names = listOf(
        listOf("T10", "T11", "T12"),
        listOf("T7", "T8", "T9"),
        listOf("T4", "T5", "T6"),
        listOf("T1", "T2", "T3")
    )

    // Studs are drawn after all bridges and loops, row by row, each in its column's phase colour;
    // an 8.2dp radius lets four rows fit.
    for (row in 0..3) {
        for (col in 0..2) {
            val center = Offset(cols[col], ys[row])
            val lbl = names[row][col]
            drawStud(textMeasurer, center, lbl, phaseColors[col], 8.2f, fontSizeSp = 7.6f)
        }
    }

    // 4. Render Main Supply connection wires
    val mainSupplyLabels = when {
        // The supply tags for each flag combination follow the same branches as the title.
        !isDelta && highVoltage -> listOf("L1(T1)", "L2(T2)", "L3(T3)")
        !isDelta && !highVoltage -> listOf("L1(1,7)", "L2(2,8)", "L3(3,9)")
        isDelta && highVoltage -> listOf("L1(1,12)", "L2(2,10)", "L3(3,11)")
        else -> listOf("L1(1,6,7,12)", "L2(2,4,8,10)", "L3(3,5,9,11)")
    }

    // Each supply line starts 8dp below the T1-row stud and ends at 85% of the height, with its
    // tag at 86%.
    for (i in 0..2) {
        drawLine(
            color = phaseColors[i],
            start = Offset(cols[i], ys[3] + 8.dp.toPx()),
            end = Offset(cols[i], height * 0.85f),
            strokeWidth = 2.4.dp.toPx()
        )
        drawLabel(textMeasurer, mainSupplyLabels[i], Offset(cols[i], height * 0.86f), phaseColors[i], 7f)
    }

    // 5. Schematic diagram panel on the right
    val panelLeft = width * 0.61f
    val panelWidth = width * 0.36f
    // The panel title is chosen inline from the same two flags.
    drawSchematicPanel(
        textMeasurer, panelLeft, boxTop, panelWidth, boxHeight,
        if (!isDelta) { if (highVoltage) "6 COILS SERIES Y" else "6 COILS DOUBLE YY" }
        else { if (highVoltage) "6 COILS SERIES Δ" else "6 COILS DOUBLE ΔΔ" }
    )

    val schematicCenterX = panelLeft + panelWidth * 0.5f
    // Each combination has five text lines, and the first three describe one phase each.
    val schematicLines = when {
        !isDelta && highVoltage -> listOf("PHASE U: T1-T4 == T7-T10", "PHASE V: T2-T5 == T8-T11", "PHASE W: T3-T6 == T9-T12", "STAR POINT: T10+T11+T12", "CAN ALSO RUN Y/Δ ON 460V")
        !isDelta && !highVoltage -> listOf("U: (T1-T4) // (T7-T10)", "V: (T2-T5) // (T8-T11)", "W: (T3-T6) // (T9-T12)", "STAR 1: T4+T5+T6", "STAR 2: T10+T11+T12")
        isDelta && highVoltage -> listOf("U: T1-T4 == T7-T10 -> V", "V: T2-T5 == T8-T11 -> W", "W: T3-T6 == T9-T12 -> U", "SERIES DELTA 460V FULL", "INSULATE (4-7)(5-8)(6-9)")
        else -> listOf("L1: T1 + T7 + T6 + T12", "L2: T2 + T8 + T4 + T10", "L3: T3 + T9 + T5 + T11", "PARALLEL DOUBLE DELTA", "230V MAX TORQUE MODE")
    }

    // The lines start 34dp below the box top and step 24dp apart, so the last one starts at 34 + 4
    // x 24 = 130dp. The idx < 3 test gives the first three lines the phase colours and the rest a
    // neutral tone.
    for (idx in schematicLines.indices) {
        val lbl = schematicLines[idx]
        val text_y = boxTop + 34.dp.toPx()
        drawLabel(textMeasurer, lbl, Offset(schematicCenterX, text_y + idx * 24.dp.toPx()), if (idx < 3) phaseColors[idx] else Color(0xFFCBD5E1), 7.6f)
    }
}

/**
 * Draws a part-winding-start board: two rows of three studs, with the top row fed from K2 tags
 * above and the bottom row fed from K1 tags below, plus a timing panel.
 */
private fun DrawScope.drawPartWindingDiagram(textMeasurer: TextMeasurer) {
    val w = size.width
    val h = size.height
    val titleColor = Color(0xFFFBBF24)

    drawLabel(
        textMeasurer = textMeasurer,
        text = "PART WINDING START (PWS): K1 (t=0s) THEN K2 (t+0.5s)",
        centerTopLeft = Offset(w * 0.5f, h * 0.02f),
        color = titleColor,
        sizeSp = 8.6f
    )

    val boxLeft = w * 0.03f
    val boxWidth = w * 0.52f
    val boxTop = h * 0.16f
    val boxHeight = h * 0.56f

    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxWidth, boxHeight, 3)

    // The columns sit at 22%, 50% and 78% of the box width.
    val cols = listOf(
        boxLeft + boxWidth * 0.22f,
        boxLeft + boxWidth * 0.50f,
        boxLeft + boxWidth * 0.78f
    )

    // The studs sit at 32% and 72% of the box height.
    val topBusY = boxTop + boxHeight * 0.32f
    val bottomBusY = boxTop + boxHeight * 0.72f

    // For each phase:
    // 1. Feed line from the K2 label down to the top stud
    // 2. Feed line from the bottom stud down to the K1 label
    // 3. Terminals at top (T7, T8, T9) and bottom (T1, T2, T3)
    val phaseColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)
    val topStudLabels = listOf("T7", "T8", "T9")
    val bottomStudLabels = listOf("T1", "T2", "T3")

    // For each phase column: a K2 lead from 9% of the height down to 10dp above the top stud, a K1
    // lead from 10dp below the bottom stud down to 80%, the two contactor tags, then the studs on
    // top.
    for (i in 0..2) {
        val color = phaseColors[i]
        
        // Top feed line from K2 down to the top stud
        drawLine(
            color = color,
            start = Offset(cols[i], h * 0.09f),
            end = Offset(cols[i], topBusY - 10.dp.toPx()),
            strokeWidth = 2.4.dp.toPx()
        )
        // Bottom feed line from the bottom stud down to K1
        drawLine(
            color = color,
            start = Offset(cols[i], bottomBusY + 10.dp.toPx()),
            end = Offset(cols[i], h * 0.80f),
            strokeWidth = 2.4.dp.toPx()
        )

        // Contactor switching text labels
        drawLabel(
            textMeasurer = textMeasurer,
            text = "K2",
            centerTopLeft = Offset(cols[i], h * 0.06f),
            color = Color(0xFF38BDF8),
            sizeSp = 8f
        )
        // The K1 tag takes the phase colour while the three K2 tags share one colour, so the two
        // contactors are easy to tell apart.
        drawLabel(
            textMeasurer = textMeasurer,
            text = "K1",
            centerTopLeft = Offset(cols[i], h * 0.81f),
            color = color,
            sizeSp = 8.5f
        )

        // Draw studs on the top and bottom rows of the terminal box
        drawStud(textMeasurer, Offset(cols[i], topBusY), topStudLabels[i], color, 10.5f)
        drawStud(textMeasurer, Offset(cols[i], bottomBusY), bottomStudLabels[i], color, 10.5f)
    }

    // Draw timing sequence panel
    val panLeft = w * 0.58f
    val panWidth = w * 0.39f
    // The timing panel keeps the box's top and height.
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panWidth, boxHeight, "50% / 100% SEQUENCE")

    // Draw switch timeline description lines
    val panCenterX = panLeft + panWidth * 0.5f
    // The panel text sits at fixed dp offsets from the box top (34, 50, 80, 96 and 122dp) rather
    // than at fractions of the panel height.
    drawLabel(textMeasurer, "STEP 1 (t=0s): K1 ON", Offset(panCenterX, boxTop + 34.dp.toPx()), Color(0xFF4ADE80), 8.2f)
    drawLabel(textMeasurer, "T1,T2,T3 -> 50% WINDING", Offset(panCenterX, boxTop + 50.dp.toPx()), Color(0xFFCBD5E1), 7.6f)
    
    drawLabel(textMeasurer, "STEP 2 (t+0.5s): K2 ON", Offset(panCenterX, boxTop + 80.dp.toPx()), Color(0xFF38BDF8), 8.2f)
    drawLabel(textMeasurer, "T7,T8,T9 // PARALLEL", Offset(panCenterX, boxTop + 96.dp.toPx()), Color(0xFFCBD5E1), 7.6f)
    drawLabel(textMeasurer, "SOFT START ~65% INRUSH", Offset(panCenterX, boxTop + 122.dp.toPx()), Color(0xFFFBBF24), 7.6f)
}

// Steinmetz 220V diagram; reverse routes the capacitor from W1 to V1 (N) instead of U1 (L)
private fun DrawScope.drawSteinmetzDiagram(textMeasurer: TextMeasurer, reverse: Boolean) {
    val w = size.width
    val h = size.height
    val titleText = if (reverse) "STEINMETZ 220V CCW: CAP W1 <-> V1(N)" else "STEINMETZ 220V CW: CAP W1 <-> U1(L)"
    val titleColor = Color(0xFF4ADE80)

    drawLabel(textMeasurer, titleText, Offset(w * 0.5f, h * 0.02f), titleColor, 9f)

    val boxLeft = w * 0.03f
    val boxWidth = w * 0.54f
    val boxTop = h * 0.16f
    val boxHeight = h * 0.54f

    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxWidth, boxHeight, 3)

    val cols = listOf(
        boxLeft + boxWidth * 0.21f,
        boxLeft + boxWidth * 0.50f,
        boxLeft + boxWidth * 0.79f
    )

    // The rows sit at 32% and 70% of the box height.
    val topBusY = boxTop + boxHeight * 0.32f
    val bottomBusY = boxTop + boxHeight * 0.70f
    val phaseColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Vertical copper bridges link each top stud to the stud below it (delta connection)
    for (i in 0..2) {
        // Each column is bridged from top to bottom, which ties U1-W2, V1-U2 and W1-V2 into a
        // delta.
        drawCopperBridgeBar(Offset(cols[i], topBusY), Offset(cols[i], bottomBusY), 7.5f)
    }

    // L and N main cables on bottom (U1 and V1)
    drawLine(
        color = PhaseUColor,
        start = Offset(cols[0], bottomBusY + 11.dp.toPx()),
        end = Offset(cols[0], h * 0.83f),
        strokeWidth = 2.8.dp.toPx()
    )
    // Only the U1 and V1 columns receive the single-phase supply; the W1 column is left for the
    // capacitor.
    drawLine(
        color = PhaseVColor,
        start = Offset(cols[1], bottomBusY + 11.dp.toPx()),
        end = Offset(cols[1], h * 0.83f),
        strokeWidth = 2.8.dp.toPx()
    )
    drawLabel(textMeasurer, "L (220V)", Offset(cols[0], h * 0.84f), PhaseUColor, 8.8f)
    drawLabel(textMeasurer, "N (220V)", Offset(cols[1], h * 0.84f), PhaseVColor, 8.8f)

    // Draw Phase-Shifting Capacitor C_run routing from W1 bottom terminal -> cross CW/CCW -> neutral/live
    val targetIndex = if (reverse) 1 else 0 // 1 = V1 (neutral), 0 = U1 (line)
    // The capacitor wire runs at 77% of the height, below the studs and above the supply tags at
    // 84%.
    val capRowY = h * 0.77f

    // Draw a cyan cable running from W1 (col 2) bottom terminal down to the capacitor row
    drawLine(
        color = AuxPhaseColor,
        start = Offset(cols[2], bottomBusY + 11.dp.toPx()),
        end = Offset(cols[2], capRowY),
        strokeWidth = 2.4.dp.toPx()
    )

    // Route the horizontal wire to the target line (U1 or V1)
    drawLine(
        color = AuxPhaseColor,
        start = Offset(cols[2], capRowY),
        end = Offset(cols[targetIndex], capRowY),
        strokeWidth = 2.4.dp.toPx()
    )

    // The capacitor block is centred between the W1 column and the target column. Going forward,
    // 21% and 79% average to 50%, so the block sits on the V1 column where the N cable passes; in
    // reverse it sits between V1 and W1, at 64.5% of the box width.
    val capCenter = (cols[2] + cols[targetIndex]) / 2f

    // Sleek capacitor block on the horizontal wire
    drawRoundRect(
        color = Color(0xFF0284C7), // Blue Capacitor housing
        topLeft = Offset(capCenter - 16.dp.toPx(), capRowY - 8.dp.toPx()),
        size = Size(32.dp.toPx(), 16.dp.toPx()),
        cornerRadius = CornerRadius(4.dp.toPx())
    )
    // The label's top is 6dp above the wire, so the text is centred in the 16dp block.
    drawLabel(textMeasurer, "C_run", Offset(capCenter, capRowY - 6.dp.toPx()), Color.White, 8.2f)

    // Draw studs for U1..W2
    val topStuds = listOf("W2", "U2", "V2")
    val bottomStuds = listOf("U1", "V1", "W1")
    for (i in 0..2) {
        // Studs are drawn after the bridges and wires; the top row uses the shifted phase colour,
        // so W2, U2 and V2 each show their own phase.
        drawStud(textMeasurer, Offset(cols[i], topBusY), topStuds[i], phaseColors[(i + 2) % 3], 10f)
        drawStud(textMeasurer, Offset(cols[i], bottomBusY), bottomStuds[i], phaseColors[i], 10f)
    }

    // Draw schematic triangle (Delta connection)
    val panLeft = w * 0.60f
    val panWidth = w * 0.37f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panWidth, boxHeight, "Δ + PHASE SHIFT CAP")

    // Delta winding outline in the panel
    val triCenter = Offset(panLeft + panWidth * 0.5f, boxTop + boxHeight * 0.55f)
    // The triangle is sized from 32% of the panel's smaller side.
    val triSize = minOf(panWidth, boxHeight) * 0.32f
    val pA = Offset(triCenter.x, triCenter.y - triSize * 0.85f)
    val pB = Offset(triCenter.x + triSize * 0.88f, triCenter.y + triSize * 0.60f)
    val pC = Offset(triCenter.x - triSize * 0.88f, triCenter.y + triSize * 0.60f)

    // The triangle edges are drawn as coils in U, V, W order.
    drawCoilInductor(pA, pB, PhaseUColor, 3)
    drawCoilInductor(pB, pC, PhaseVColor, 3)
    drawCoilInductor(pC, pA, PhaseWColor, 3)

    drawLabel(textMeasurer, "~70% MAX POWER", Offset(panLeft + panWidth * 0.5f, boxTop + boxHeight - 15.dp.toPx()), Color(0xFFFBBF24), 7.5f)
}

// Draws the brake motor terminal box next to its rectifier module, either as the
// 4-terminal AC switched variant or the 6-terminal fast DC switched variant.
private fun DrawScope.drawBrakeMotorRectifierDiagram(textMeasurer: TextMeasurer, fastDcSwitch: Boolean) {
    val w = size.width
    val h = size.height

    drawLabel(
        textMeasurer,
        if (fastDcSwitch) "6-TERMINAL FAST DC BRAKE STOP (<0.1s): SW CUTS DC (5-6)" else "4-TERMINAL AC SWITCHED BRAKE (~0.4s): SW CUTS AC (1-2)",
        Offset(w * 0.5f, h * 0.02f),
        color = if (fastDcSwitch) Color(0xFF4ADE80) else Color(0xFFFBBF24),
        sizeSp = 8.2f
    )

    // 1. Draw the motor terminal box on the left
    val boxLeft = w * 0.03f
    val boxWidth = w * 0.45f
    val boxTop = h * 0.15f
    val boxHeight = h * 0.58f

    // The box here is narrower (45% of the width) so the rectifier panel can take the other 45%.
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxWidth, boxHeight, 3, boxBadge = "MOTOR")

    // Standard studs for U1-V1-W1 on the bottom AND U2-V2-W2 on the top
    val col1X = boxLeft + boxWidth * 0.21f
    val col2X = boxLeft + boxWidth * 0.5f
    val col3X = boxLeft + boxWidth * 0.79f

    // The columns sit at 21%, 50% and 79% of the box width, and the rows at 31% and 72% of its
    // height.
    val cols = listOf(col1X, col2X, col3X)
    val rowTopY = boxTop + boxHeight * 0.31f
    val rowBottomY = boxTop + boxHeight * 0.72f

    // The motor side is the same in both modes: a star bridge across the top row and L1 to L3 into
    // the bottom row. Only the rectifier panel changes with fastDcSwitch.
    val colorsMot = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Star Configuration (Copper Bridge Bar joining the top studs horizontally)
    drawCopperBridgeBar(Offset(col1X, rowTopY), Offset(col3X, rowTopY), thicknessDp = 7f)

    // Draw terminal studs
    // U1, V1, W1 on bottom (power input)
    // W2, U2, V2 on top (bridged)
    val topLabels = listOf("W2", "U2", "V2")
    val botLabels = listOf("U1", "V1", "W1")

    // For each column: a supply line from 10dp below the bottom stud down to 81% of the height, an
    // L tag, then both studs, with the top stud using the shifted colour index.
    for (i in 0..2) {
        // Supply line down to its L label
        drawLine(
            color = colorsMot[i],
            start = Offset(cols[i], rowBottomY + 10.dp.toPx()),
            end = Offset(cols[i], h * 0.81f),
            strokeWidth = 2.5.dp.toPx()
        )

        drawLabel(textMeasurer, "L${i + 1}", Offset(cols[i], h * 0.82f), colorsMot[i], 8.5f)

        // Terminal studs
        drawStud(textMeasurer, Offset(cols[i], rowTopY), topLabels[i], colorsMot[(i + 2) % 3], 9.5f)
        drawStud(textMeasurer, Offset(cols[i], rowBottomY), botLabels[i], colorsMot[i], 9.5f)
    }

    // 2. Draw the Rectifier Control Module Box on right
    val rectLeft = w * 0.52f
    val rectWidth = w * 0.45f
    // The panel title follows fastDcSwitch.
    drawSchematicPanel(textMeasurer, rectLeft, boxTop, rectWidth, boxHeight, if (fastDcSwitch) "6-PIN RECTIFIER (FAST DC)" else "4-PIN RECTIFIER (AC)")

    val rMap = rectLeft + rectWidth * 0.5f

    // Connector terminals on right rectifier module
    val rectPinsY = boxTop + boxHeight * 0.35f
    // Pins are spaced rectWidth / 7 apart, so pins 1 to 6 sit at 1/7 through 6/7 of the panel
    // width with an equal gap at each side. A 350px panel puts them 50px apart, the first at
    // rectLeft + 50.
    val pxLen = rectWidth / 7f

    // pins holds the six pin centres on one row at 35% of the box height.
    val pins = (1..6).map { pinNumber ->
        Offset(rectLeft + pinNumber * pxLen, rectPinsY)
    }

    // Draw dashed lines from U1 and V1 to pins 1 and 2 (~ and ~ labels of rectifier)
    drawLine(PhaseUColor, Offset(cols[0], rowBottomY), Offset(pins[0].x, rectPinsY + 14.dp.toPx()), 1.8.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f)))
    // The dashed feeds run from the U1 and V1 stud centres to points 14dp below pins 1 and 2. They
    // are drawn before the pins and the motor studs are already painted, so the wire start shows
    // over the U1 and V1 studs.
    drawLine(PhaseVColor, Offset(cols[1], rowBottomY), Offset(pins[1].x, rectPinsY + 14.dp.toPx()), 1.8.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 4f)))

    // Render actual pin terminals. We map 1~, 2~, 3+, 4- in standard rectifier
    val pinNames = listOf("1~", "2~", "3+", "4-", "5", "6")
    // By index, pins 1 and 2 take the U and V colours of the wires that reach them, and pins 5 and
    // 6 take the copper colour of the jumper pair.
    val pinColors = listOf(PhaseUColor, PhaseVColor, Color(0xFFEF4444), Color(0xFF38BDF8), CopperJumperColor, CopperJumperColor)

    // The pins are drawn smaller than the motor studs (7.5dp) so six fit across the panel.
    pins.forEachIndexed { index, pos ->
        drawStud(textMeasurer, pos, pinNames[index], pinColors[index], 7.5f, fontSizeSp = 7.2f)
    }

    // Draw the Brake Coil on Rectifier DC side
    val coilY = boxTop + boxHeight * 0.72f
    // The coil box spans the panel width minus 14dp on each side, is 28dp tall and starts 12dp
    // above 72% of the box height.
    drawRoundRect(
        color = CopperJumperColor.copy(alpha = 0.22f),
        topLeft = Offset(rectLeft + 14.dp.toPx(), coilY - 12.dp.toPx()),
        size = Size(rectWidth - 28.dp.toPx(), 28.dp.toPx()),
        cornerRadius = CornerRadius(6.dp.toPx())
    )
    drawRoundRect(
        color = CopperJumperColor,
        topLeft = Offset(rectLeft + 14.dp.toPx(), coilY - 12.dp.toPx()),
        size = Size(rectWidth - 28.dp.toPx(), 28.dp.toPx()),
        cornerRadius = CornerRadius(6.dp.toPx()),
        style = Stroke(width = 1.2.dp.toPx())
    )

    drawLabel(textMeasurer, "BRAKE COIL (B1 - B2) DC", Offset(rMap, coilY - 8.dp.toPx()), Color.White, 7.6f)

    // Label the 5-6 jumper state
    drawLabel(
        textMeasurer,
        if (fastDcSwitch) "NO BRIDGE 5-6: AUX CONTACTOR SWITCH" else "JUMPER 5-6 CLOSED -> B1/B2 TO 3+,4-",
        Offset(rMap, coilY + 4.dp.toPx()),
        if (fastDcSwitch) Color(0xFF4ADE80) else Color(0xFFFBBF24),
        6.9f
    )

    drawLabel(textMeasurer, "AIR-GAP CHECK: 0.25–0.45mm • VERIFY BRAKE RELEASE CLICK BEFORE RUN", Offset(w * 0.5f, h * 0.91f), Color(0xFF94A3B8), 7.8f)
}

/**
 * Draws a two-speed Dahlander hoist board. The speed flag moves the supply between rows and adds
 * the YY bridge, while the brake flag only changes one line of panel text.
 */
private fun DrawScope.drawDahlanderBrakeHoistDiagram(
    textMeasurer: TextMeasurer,
    highSpeed: Boolean,
    fastDcSwitch: Boolean
) {
    val w = size.width
    val h = size.height

    val speedLbl = if (highSpeed) "HIGH SPEED YY (1U-1V-1W + 2U,2V,2W)" else "LOW SPEED \u0394 (1U,1V,1W)"
    val brakeLbl = if (fastDcSwitch) "6-LEAD FAST DC STOP" else "4-LEAD AC STOP"
    drawLabel(textMeasurer, "HOIST DAHLANDER + BRAKE \u2022 $speedLbl \u2022 $brakeLbl", Offset(w * 0.5f, 0.02f * h), Color(0xFF4ADE80), 7.8f)

    // Terminal box on the left
    val boxLeft = w * 0.03f
    val boxW = w * 0.49f
    val boxTop = h * 0.15f
    val boxH = h * 0.58f
    // The box spans 3% to 52% of the width and carries a Δ / YY badge.
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3, boxBadge = "\u0394 / YY")

    val cols = listOf(boxLeft + boxW * 0.21f, boxLeft + boxW * 0.5f, boxLeft + boxW * 0.79f)
    val topY = boxTop + boxH * 0.32f
    val botY = boxTop + boxH * 0.72f
    val pColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // YY: the 1U/1V/1W row is bridged into a star point
    if (highSpeed) {
        // At high speed the bottom row is bridged before the studs are drawn, so the bar passes
        // under 1V.
        drawCopperBridgeBar(Offset(cols[0], botY), Offset(cols[2], botY), 7.5f)
    }

    val topLabels = listOf("2U", "2V", "2W")
    val botLabels = listOf("1U", "1V", "1W")
    for (i in 0 until 3) {
        // High speed feeds the 2U/2V/2W row from above through K3 tags, and low speed feeds the
        // 1U/1V/1W row from below through K1 tags; the other row gets no leads.
        if (highSpeed) {
            // Supply enters on the 2U/2V/2W row from above
            drawLine(pColors[i], Offset(cols[i], topY - 10.dp.toPx()), Offset(cols[i], h * 0.1f), strokeWidth = 2.4.dp.toPx())
            drawLabel(textMeasurer, "K3-L${i + 1}", Offset(cols[i], 0.06f * h), pColors[i], 7.8f)
        } else {
            // Supply enters on the 1U/1V/1W row from below
            drawLine(pColors[i], Offset(cols[i], botY + 10.dp.toPx()), Offset(cols[i], 0.81f * h), strokeWidth = 2.4.dp.toPx())
            drawLabel(textMeasurer, "K1-L${i + 1}", Offset(cols[i], 0.82f * h), pColors[i], 7.8f)
        }
        // Both rows use the column's phase colour here, so the top row is not shifted as it is on
        // the six-stud boards.
        drawStud(textMeasurer, Offset(cols[i], topY), topLabels[i], pColors[i], 10f)
        drawStud(textMeasurer, Offset(cols[i], botY), botLabels[i], pColors[i], 10f)
    }

    // Brake interlock panel on the right
    val panLeft = w * 0.55f
    val panW = w * 0.42f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, "HOIST BRAKE INTERLOCK")
    val sx = panLeft + panW * 0.5f

    // The panel holds two boxes, the rectifier supply note at 26dp and the lead-count note at 76dp
    // below the box top. Each is a translucent fill plus an outline, inset 12dp on each side.
    drawRoundRect(
        color = Color(0xFF0284C7).copy(alpha = 0.2f),
        topLeft = Offset(panLeft + 12.dp.toPx(), boxTop + 26.dp.toPx()),
        size = Size(panW - 24.dp.toPx(), 40.dp.toPx()),
        cornerRadius = CornerRadius(6.dp.toPx())
    )
    drawRoundRect(
        color = Color(0xFF0284C7),
        topLeft = Offset(panLeft + 12.dp.toPx(), boxTop + 26.dp.toPx()),
        size = Size(panW - 24.dp.toPx(), 40.dp.toPx()),
        cornerRadius = CornerRadius(6.dp.toPx()),
        style = Stroke(1.2.dp.toPx())
    )
    drawLabel(textMeasurer, "RECTIFIER AC: K_UP / K_DN / K_FAST", Offset(sx, boxTop + 31.dp.toPx()), Color.White, 7.1f)
    drawLabel(textMeasurer, "NEVER POWER BRAKE FROM 1U/2U ALONE", Offset(sx, boxTop + 46.dp.toPx()), Color(0xFFFBBF24), 6.9f)

    drawRoundRect(
        color = CopperJumperColor.copy(alpha = 0.22f),
        topLeft = Offset(panLeft + 12.dp.toPx(), boxTop + 76.dp.toPx()),
        size = Size(panW - 24.dp.toPx(), 46.dp.toPx()),
        cornerRadius = CornerRadius(6.dp.toPx())
    )
    drawRoundRect(
        color = CopperJumperColor,
        topLeft = Offset(panLeft + 12.dp.toPx(), boxTop + 76.dp.toPx()),
        size = Size(panW - 24.dp.toPx(), 46.dp.toPx()),
        cornerRadius = CornerRadius(6.dp.toPx()),
        style = Stroke(1.2.dp.toPx())
    )
    // This is the only panel line that depends on fastDcSwitch.
    val leadNote = if (fastDcSwitch) "6-LEAD: AUX NO SWITCHES 5-6 (DC)" else "4-LEAD: BRIDGE 5-6 CLOSED (AC)"
    drawLabel(textMeasurer, leadNote, Offset(sx, boxTop + 82.dp.toPx()), Color(0xFF4ADE80), 7.1f)
    drawLabel(textMeasurer, "B1-B2 -> 99V / 170V / 198V DC COIL", Offset(sx, boxTop + 98.dp.toPx()), Color.White, 7.1f)

    // A full-width footer warning sits at 91% of the height.
    drawLabel(
        textMeasurer,
        "CRITICAL HOIST SAFETY: CHECK K_SLOW / K_FAST MECHANICAL INTERLOCK + AIR GAP",
        Offset(w * 0.5f, 0.91f * h),
        Color(0xFFF87171),
        7.6f
    )
}

// Draws the Dahlander pole-changing variant: its title, the coil studs, the internal panel and the
// topology note. Members used here but declared elsewhere in the file:
//   private fun DrawScope.drawCopperBridgeBar(start: Offset, end: Offset, thicknessDp: Float)
//   private fun DrawScope.drawLabel(textMeasurer: TextMeasurer, text: String, centerTopLeft: Offset, color: Color, sizeSp: Float)
// Also used: drawStud, drawBakeliteTerminalBox, drawSchematicPanel.
private fun DrawScope.drawDahlanderVariant(textMeasurer: TextMeasurer, variant: String, isHighSpeed: Boolean) {
    val w = size.width
    val h = size.height
    // isYYLike is the connection type at the chosen speed: CONST_POWER is YY at low speed,
    // CONST_TORQUE, Y_SP and VAR_TORQUE are YY at high speed, and the rest count as delta. It is
    // read only in the else branches of bridge1Layout and symbolTitle.
    val isYYLike = when (variant) {
        "CONST_POWER" -> !isHighSpeed // YY/Δ: YY-like at low, Δ at high
        "CONST_TORQUE", "Y_SP", "VAR_TORQUE" -> isHighSpeed
        else -> false // DELTA_DELTA, Y_DELTA, DELTA_SP are Δ-like
    }

    // There is one title per variant and speed; the final else covers the remaining variant string
    // and any unmatched one.
    val label = when (variant) {
        "DELTA_DELTA" -> if (isHighSpeed) "DAHLANDER Δ/Δ • HIGH (Δ2): LINK 1U-V-W • FEED 2U,2V,2W" else "DAHLANDER Δ/Δ • LOW (Δ1): FEED 1U,1V,1W"
        "CONST_TORQUE" -> if (isHighSpeed) "DAHLANDER Δ/YY • HIGH (YY): BRIDGE 1U-V-W • FEED 2U-V-W" else "DAHLANDER Δ/YY • LOW (Δ): FEED 1U,1V,1W"
        "CONST_POWER" -> if (isHighSpeed) "DAHLANDER YY/Δ • HIGH (Δ): FEED 1U,1V,1W" else "DAHLANDER YY/Δ • LOW (YY): BRIDGE 1U-V-W • FEED 2U-V-W"
        "Y_SP" -> if (isHighSpeed) "Y SERIES / YY PARALLEL • PARALLEL (YY): BRIDGE 1U-V-W • FEED 2U-V-W" else "Y SERIES / YY PARALLEL • SERIES (Y): FEED 1U,1V,1W"
        "DELTA_SP" -> if (isHighSpeed) "Δ SERIES / ΔΔ PARALLEL • PARALLEL (ΔΔ): BRIDGE 1U-V-W • FEED 2U-V-W" else "Δ SERIES / ΔΔ PARALLEL • SERIES (Δ): FEED 1U,1V,1W"
        "Y_DELTA" -> if (isHighSpeed) "DAHLANDER Y/Δ • HIGH (Δ): 1U-V-W OPEN • FEED 2U,2V,2W" else "DAHLANDER Y/Δ • LOW (Y): BRIDGE 2U-V-W • FEED 1U,1V,1W"
        else -> if (isHighSpeed) "DAHLANDER Y/YY • HIGH (YY): BRIDGE 1U-V-W • FEED 2U-V-W" else "DAHLANDER Y/YY • LOW (Y): FEED 1U,1V,1W"
    }
    drawLabel(textMeasurer, label, Offset(w * 0.5f, h * 0.02f), Color(0xFF4ADE80), 7.8f)

    // Left bakelite terminal box
    val boxW = w * 0.5f
    val boxH = h * 0.58f
    val boxX = w * 0.03f
    val boxY = h * 0.16f
    // The box spans 3% to 53% of the width and 16% to 74% of the height.
    drawBakeliteTerminalBox(textMeasurer, boxX, boxY, boxW, boxH, columnsCount = 3)

    // The columns sit at 22%, 50% and 78% of the box width; the rows sit at 32% (2U to 2W) and 72%
    // (1U to 1W) of its height.
    val xStart = boxX + (boxW * 0.22f)
    val xEnd = boxX + (boxW * 0.78f)
    val xMid = boxX + (boxW * 0.50f)

    // Top row: 2U, 2V, 2W
    val topYStud = boxY + (boxH * 0.32f)
    // Bottom row: 1U, 1V, 1W
    val bottomYStud = boxY + (boxH * 0.72f)

    val phaseColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor) // 1U, 1V, 1W
    val coilTopLabels = listOf("2U", "2V", "2W")
    val coilBottomLabels = listOf("1U", "1V", "1W")

    // Draw L1, L2, L3 external supply cables
    // Depending on variant and speed, the supply comes to the top row or to the bottom row
    val feedToTop = when (variant) {
        "CONST_POWER" -> !isHighSpeed
        else -> isHighSpeed
    }
    // CONST_POWER feeds the top row at low speed, and every other variant feeds it at high speed;
    // otherwise the bottom row gets the feed, so exactly one row is fed.
    val feedToBottom = !feedToTop

    // Copper jumper bars logic
    // Only Y/Δ at low speed bridges 2U, 2V, 2W
    val bridge2Layout = variant == "Y_DELTA" && !isHighSpeed

    // bridge1Layout bridges 1U-1V-1W at high speed for the five listed variants, at low speed for
    // CONST_POWER, never for Y_DELTA, and by isYYLike for unmatched strings. bridge2Layout is true
    // only for Y_DELTA at low speed, so at most one row is bridged at a time.
    val bridge1Layout = when (variant) {
        "DELTA_DELTA", "CONST_TORQUE", "Y_SP", "VAR_TORQUE", "DELTA_SP" -> isHighSpeed // High speed bridges 1U, 1V, 1W
        "CONST_POWER" -> !isHighSpeed // Low speed bridges 1U, 1V, 1W
        "Y_DELTA" -> false // Y/Delta does not bridge 1U, 1V, 1W
        else -> isYYLike
    }

    // Draw copper jumper bars if active
    // Bottom bridge (1U-1V-1W)
    if (bridge1Layout) {
        // Worked: CONST_POWER at low speed gives isYYLike = true, feedToTop = true and
        // bridge1Layout = true, so this bar joins 1U to 1W and L1 to L3 enter at 2U to 2W. Y_DELTA
        // at low speed gives feedToTop = false and only the top bar below.
        drawCopperBridgeBar(
            start = Offset(xStart, bottomYStud),
            end = Offset(xEnd, bottomYStud),
            thicknessDp = 7.5f
        )
    }

    // Top bridge (2U-2V-2W)
    if (bridge2Layout) {
        drawCopperBridgeBar(
            start = Offset(xStart, topYStud),
            end = Offset(xEnd, topYStud),
            thicknessDp = 7.5f
        )
    }

    // Draw L1, L2, L3 wires and terminals
    for (i in 0..2) {
        // The column x comes from xStart, xMid and xEnd; i also indexes the phase colour and both
        // label lists.
        val x = when (i) {
            0 -> xStart
            1 -> xMid
            else -> xEnd
        }
        val coilColor = phaseColors[i]

        // Vertical wire from L connections to the top terminals
        if (feedToTop) {
            // The top feed runs from 10dp above the top stud up to 10% of the height, with the L
            // tag at 6%.
            drawLine(
                coilColor,
                Offset(x, topYStud - 10.dp.toPx()),
                Offset(x, h * 0.10f),
                strokeWidth = 2.5.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i+1}", Offset(x, h * 0.06f), coilColor, 9.0f)
        }

        // Vertical wire from L connections to the bottom terminals
        if (feedToBottom) {
            // The bottom feed runs from 10dp below the bottom stud down to 81%, with the tag at
            // 82%.
            drawLine(
                coilColor,
                Offset(x, bottomYStud + 10.dp.toPx()),
                Offset(x, h * 0.81f),
                strokeWidth = 2.5.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i+1}", Offset(x, h * 0.82f), coilColor, 9.0f)
        }

        // Draw terminal studs
        drawStud(textMeasurer, Offset(x, topYStud), coilTopLabels[i], coilColor, 10.5f)
        // The studs come last in each pass and cover the bridge bars drawn before the loop.
        drawStud(textMeasurer, Offset(x, bottomYStud), coilBottomLabels[i], coilColor, 10.5f)
    }

    // Right Internal Schematic (Triangle / Wye symbols with phase colors alignment)
    val pbX = w * 0.56f
    val pbW = w * 0.41f
    val pbY = boxY
    val pbH = boxH

    // One panel title per variant and speed; VAR_TORQUE has its own entry, so the isYYLike else
    // branch only serves unmatched strings.
    val symbolTitle = when (variant) {
        "DELTA_DELTA" -> if (isHighSpeed) "INTERNAL: Δ2 HIGH" else "INTERNAL: Δ1 LOW"
        "CONST_TORQUE" -> if (isHighSpeed) "INTERNAL: YY" else "INTERNAL: Δ"
        "CONST_POWER" -> if (isHighSpeed) "INTERNAL: Δ" else "INTERNAL: YY"
        "Y_SP" -> if (isHighSpeed) "INTERNAL: YY PARALLEL" else "INTERNAL: Y SERIES"
        "DELTA_SP" -> if (isHighSpeed) "INTERNAL: ΔΔ PARALLEL" else "INTERNAL: Δ SERIES"
        "Y_DELTA" -> if (isHighSpeed) "INTERNAL: Δ HIGH" else "INTERNAL: Y SOFT LOW"
        "VAR_TORQUE" -> if (isHighSpeed) "INTERNAL: YY PARALLEL" else "INTERNAL: Y SERIES"
        else -> if (isYYLike) "INTERNAL: YY" else "INTERNAL: Δ"
    }

    drawSchematicPanel(textMeasurer, pbX, pbY, pbW, pbH, symbolTitle)

    // Draw Symbols inside the panel
    drawer@ run {
        val cx = pbX + (pbW * 0.5f)
        val cy = pbY + (pbH * 0.56f)
        // The symbol radius is 34% of the panel's smaller side, centred 56% of the way down.
        val r = minOf(pbW, pbH) * 0.34f

        // isInternalYY selects the star sketch for VAR_TORQUE and Y_SP at both speeds and for
        // Y_DELTA at low speed; every other case draws the triangle.
        val isInternalYY = when (variant) {
            "VAR_TORQUE", "Y_SP" -> true // Star symbol at both speeds
            "Y_DELTA" -> !isHighSpeed // Y->Delta: internal is Wye at low speed, Delta at high speed
            else -> false
        }

        if (!isInternalYY) {
            // DELTA CONNECTION STRUCTURE
            val vTop = Offset(cx, cy - r * 0.85f)
            // The triangle corners are top, lower right and lower left.
            val vRight = Offset(cx + r * 0.88f, cy + r * 0.65f)
            val vLeft = Offset(cx - r * 0.88f, cy + r * 0.65f)

            val deltaVerts = listOf(vTop, vRight, vLeft)
            val deltaLines = listOf(
                Pair(vTop, vRight),
                Pair(vRight, vLeft),
                Pair(vLeft, vTop)
            )

            // Each edge is a straight phase-coloured line with a dot at its midpoint for the
            // centre tap; the dot is drawn after the line, so it sits on top.
            deltaLines.forEachIndexed { idx, (start, end) ->
                val wireColor = phaseColors[idx]
                val mid = Offset((start.x + end.x) / 2f, (start.y + end.y) / 2f)
                
                // Draw line in colored phase wire representing U, V, W coil segments
                drawLine(
                    wireColor,
                    start,
                    end,
                    strokeWidth = 2.8.dp.toPx(),
                    cap = StrokeCap.Round
                )

                // Center tap junction with its 2U/2V/2W label
                val junctionColor = if (feedToTop) Color(0xFF4ADE80) else Color(0xFF94A3B8)
                // The dot colours show which terminals are fed. With feedToTop, the centre taps
                // take the fed colour and the corners are copper; otherwise the corners take the
                // fed colour and the taps a muted one.
                drawCircle(junctionColor, radius = 4.5.dp.toPx(), center = mid)

                // The edge labels are shifted by one: edge 0 (top→right) is tagged 2V, edge 1
                // (right→left) 2W, and edge 2 (left→top) 2U.
                val winLabel = coilTopLabels[(idx + 1) % 3]
                drawLabel(textMeasurer, winLabel, Offset(mid.x, mid.y - 12.dp.toPx()), Color.White, 8.2f)
            }

            // Display terminal junctions
            deltaVerts.forEachIndexed { idx, vert ->
                val vertCol = if (feedToTop) CopperJumperColor else Color(0xFF4ADE80)
                drawCircle(vertCol, radius = 5.dp.toPx(), center = vert)
                
                val midLabel = coilBottomLabels[idx]
                // The top corner's label goes 14dp above it and the other two go 7dp below.
                val labelOffsetY = if (idx == 0) vert.y - 14.dp.toPx() else vert.y + 7.dp.toPx()
                drawLabel(textMeasurer, midLabel, Offset(vert.x, labelOffsetY), phaseColors[idx], 8.2f)
            }
        } else {
            // WYE CONNECTION STRUCTURE
            val angles = listOf(-90.0, 30.0, 150.0)
            // The star centre sits 6dp below the symbol centre and gets a copper star-point dot.
            val start = Offset(cx, cy + 6.dp.toPx())
            drawCircle(CopperJumperColor, radius = 4f.dp.toPx(), center = start)
            angles.forEachIndexed { idx, degree ->
                val radians = Math.PI * degree / 180.0
                // Each arm tip lies r from the centre at −90°, 30° or 150°, which is up, lower
                // right and lower left on screen.
                val target = Offset(
                    start.x + (r * cos(radians)).toFloat(),
                    start.y + (r * sin(radians)).toFloat()
                )
                // mid lies halfway along the arm and stands for the 2U/2V/2W tap. Its label is
                // shifted 12dp right and 6dp up to clear the line.
                val mid = Offset((start.x + target.x)/2, (start.y + target.y)/2)
                val wireColor = phaseColors[idx]

                drawLine(
                    wireColor,
                    start,
                    target,
                    strokeWidth = 2.8.dp.toPx(),
                    cap = StrokeCap.Round
                )

                val junctionColor = if (feedToTop) Color(0xFF4ADE80) else Color(0xFF94A3B8)
                drawCircle(junctionColor, radius = 4.dp.toPx(), center = mid)
                val winLabel = coilTopLabels[idx]
                drawLabel(textMeasurer, winLabel, Offset(mid.x + 12.dp.toPx(), mid.y - 6.dp.toPx()), Color.White, 8.2f)
                
                // The tip colour is the reverse of the tap colour: the fed colour when the bottom
                // row is fed, and copper when the top row is fed.
                val outCol = if (!feedToTop) Color(0xFF4ADE80) else CopperJumperColor
                drawCircle(outCol, radius = 4.5.dp.toPx(), center = target)
                val outLabel = coilBottomLabels[idx]
                drawLabel(textMeasurer, outLabel, Offset(target.x, target.y + 6.dp.toPx()), phaseColors[idx], 8.2f)
            }
        }
    }

    // Additional Wiring text descriptions representing winding state
    val description = when (variant) {
        "DELTA_DELTA" -> "Δ1 / Δ2: BALANCED DELTA AT BOTH SPEEDS (RE-PHASE TAPS)"
        "Y_SP" -> "Y SERIES / YY PARALLEL: 1U-V-W SERIES OR BRIDGE 1U-V-W FOR 2U-V-W YY"
        "DELTA_SP" -> "Δ SERIES / ΔΔ PARALLEL: RING VERTICES 1U-V-W & CENTER TAPS 2U-V-W"
        "Y_DELTA" -> "Y / Δ: SOFT STAR LOW SPEED TO FULL-TORQUE DELTA HIGH SPEED"
        "VAR_TORQUE" -> "Y->YY: TWO COIL HALVES SERIES (LOW) TO DOUBLE STAR (HIGH)"
        else -> "Δ/YY: 6-COIL RING — 1U,1V,1W VERTICES & 2U,2V,2W CENTER TAPS"
    }
    // The footer describes the variant; its else branch covers CONST_TORQUE, CONST_POWER and any
    // unmatched string.
    drawLabel(textMeasurer, description, Offset(w * 0.5f, h * 0.91f), Color(0xFF94A3B8), 8.0f)
}

/**
 * Draws a 12-lead board holding two Dahlander windings, with rows 4, 3, 2 and 1 from top to
 * bottom. windingSetB chooses which pair of rows is live. highSpeed chooses between feeding the
 * low row directly and bridging the low row while feeding the high row.
 */
private fun DrawScope.drawFourSpeedTwelveStud(
    textMeasurer: TextMeasurer,
    highSpeed: Boolean,
    windingSetB: Boolean
) {
    val w = size.width
    val h = size.height

    val setLabel = if (windingSetB) "SET B (8/4P: 750/1500 RPM)" else "SET A (12/6P: 500/1000 RPM)"
    val modeLabel = if (highSpeed) "YY HIGH (BRIDGE LOW SET)" else "\u0394 LOW (DIRECT)"

    drawLabel(textMeasurer, "4-SPEED DOUBLE DAHLANDER (12-LEAD) \u2022 " + setLabel + " \u2022 " + modeLabel, Offset(w * 0.5f, h * 0.02f), Color(0xFF4ADE80), 7.6f)

    // Terminal box honeycomb grid
    val boxLeft = w * 0.03f
    val boxW = w * 0.55f
    val boxTop = h * 0.13f
    val boxH = h * 0.67f
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3, boxBadge = "12-LEAD 4-SPEED")

    // The classic hardware 12-lead tag list (1U-4W across 3 columns, 4 rows)
    val cols = listOf(boxLeft + boxW * 0.21f, boxLeft + boxW * 0.50f, boxLeft + boxW * 0.79f)
    // rows index 0 is the top row, tagged 4, and index 3 the bottom row, tagged 1, matching
    // rowPrefixes.
    val rows = listOf(
        boxTop + boxH * 0.18f, // Hardware row 4
        boxTop + boxH * 0.39f, // Hardware row 3
        boxTop + boxH * 0.61f, // Hardware row 2
        boxTop + boxH * 0.83f  // Hardware row 1
    )

    val rowPrefixes = listOf("4", "3", "2", "1")
    val phaseSuffixes = listOf("U", "V", "W")
    val pColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Set A uses hardware rows 1 (low) and 2 (high), set B rows 3 (low) and 4 (high)
    val activeLowRow = if (windingSetB) rows[1] else rows[3]
    // Set A uses rows[3] (the 1U row) as its low row and rows[2] (the 2U row) as its high row; set
    // B uses rows[1] (3U) and rows[0] (4U).
    val activeHighRow = if (windingSetB) rows[0] else rows[2]

    // At high speed a bar crosses the active low row, then a slanted feed runs from each high-row
    // stud up to 8% of the height, ending 13dp right of the column so the three leads angle away
    // from the studs above.
    if (highSpeed) {
        drawCopperBridgeBar(Offset(cols[0], activeLowRow), Offset(cols[2], activeLowRow), 6.5f)
        for (i in 0..2) {
            val c = pColors[i]
            drawLine(color = c, start = Offset(cols[i], activeHighRow), end = Offset(cols[i] + 13.dp.toPx(), h * 0.08f), strokeWidth = 2.2f.dp.toPx())
            drawLabel(textMeasurer, "L" + (i + 1), Offset(cols[i] + 13.dp.toPx(), h * 0.05f), pColors[i], 7.8f)
        }
    } else {
        // At low speed, slanted feeds run from each active low-row stud down to 86% of the height,
        // ending 13dp left of the column, and no bar is drawn.
        for (i in 0..2) {
            val c = pColors[i]
            drawLine(color = c, start = Offset(cols[i], activeLowRow), end = Offset(cols[i] - 13.dp.toPx(), h * 0.86f), strokeWidth = 2.2f.dp.toPx())
            drawLabel(textMeasurer, "L" + (i + 1), Offset(cols[i] - 13.dp.toPx(), h * 0.87f), pColors[i], 7.8f)
        }
    }

    // Populate the 12 lead terminals
    for (rIdx in 0..3) {
        val pref = rowPrefixes[rIdx]
        for (cIdx in 0..2) {
            val lbl = pref + phaseSuffixes[cIdx]
            // Rows 4 and 3 (rIdx 0 and 1) belong to winding B and use the auxiliary colour; rows 2
            // and 1 use the phase colours. Stud colour does not change with the active set.
            val cCol = if (rIdx <= 1) AuxPhaseColor else pColors[cIdx]
            // The studs are drawn after the bars and feeds; an 8.2dp radius lets four rows fit.
            drawStud(textMeasurer, Offset(cols[cIdx], rows[rIdx]), lbl, cCol, 8.2f, fontSizeSp = 7.4f)
        }
    }

    // Information panel
    val panLeft = w * 0.61f
    val panW = w * 0.36f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, "TWO SEPARATE DAHLANDERS")

    val sx = panLeft + panW * 0.5f
    // The winding A lines use the U colour and the winding B lines the auxiliary colour, matching
    // the stud colours on the board.
    drawLabel(textMeasurer, "WINDING A: 1U-V-W / 2U-V-W", Offset(sx, boxTop + 34.dp.toPx()), PhaseUColor, 7.2f)
    drawLabel(textMeasurer, "Speed 1 (\u0394) & Speed 3 (YY)", Offset(sx, boxTop + 50.dp.toPx()), Color(0xFFCBD5E1), 7.0f)

    drawLabel(textMeasurer, "WINDING B: 3U-V-W / 4U-V-W", Offset(sx, boxTop + 86.dp.toPx()), AuxPhaseColor, 7.2f)
    drawLabel(textMeasurer, "Speed 2 (\u0394) & Speed 4 (YY)", Offset(sx, boxTop + 102.dp.toPx()), Color(0xFFCBD5E1), 7.0f)

    drawLabel(textMeasurer, "NEVER ENERGIZE BOTH SETS!", Offset(sx, boxTop + 142.dp.toPx()), Color(0xFFF87171), 7.2f)
}

private fun DrawScope.drawThreePhaseSixLeadSeriesParallelY(
    textMeasurer: TextMeasurer,
    highVoltage: Boolean
) {
    val w = size.width
    val h = size.height

    // The title text and colour both follow highVoltage.
    val modeText = if (highVoltage) "6-LEAD SERIES Y (400/460V): BRIDGE 1U2-2U1 \u2022 STAR N2" else "6-LEAD PARALLEL YY (200/230V): BRIDGE 1U,1V,1W + FEED 2U,2V,2W"
    drawLabel(textMeasurer, modeText, Offset(w * 0.5f, h * 0.02f), if (highVoltage) Color(0xFF4ADE80) else Color(0xFFFBBF24), 7.8f)

    val boxLeft = w * 0.03f
    val boxW = w * 0.52f
    val boxTop = h * 0.16f
    val boxH = h * 0.56f
    val count = 3
    // count = 3 puts divider lines at 1/3 and 2/3 of the box.
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, count, boxBadge = "Y / YY")

    val cols = listOf(boxLeft + boxW * 0.22f, boxLeft + boxW * 0.5f, boxLeft + boxW * 0.78f)
    val topY = boxTop + boxH * 0.32f
    val botY = boxTop + boxH * 0.72f

    // One row is bridged: the top row in series, the bottom row in parallel. The other row takes
    // the feed drawn below.
    val pColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Draw the interconnection copper bars
    if (highVoltage) {
        // Series Y: bridge the top row (2U, 2V, 2W)
        drawCopperBridgeBar(Offset(cols[0], topY), Offset(cols[2], topY), 7f)
    } else {
        // Parallel YY: bridge the bottom row (1U, 1V, 1W)
        drawCopperBridgeBar(Offset(cols[0], botY), Offset(cols[2], botY), 7f)
    }

    // Draw line supplied terminals as vertical wires
    for (i in 0..2) {
        // Series feeds the bottom row downward to 82% of the height, and parallel feeds the top
        // row upward to 9%. Each line starts at the stud centre and is covered by the stud head
        // once the studs are drawn.
        val targetFeedY = if (highVoltage) botY else topY
        val feedEndY = if (highVoltage) h * 0.82f else h * 0.09f
        val c = pColors[i]
        drawLine(color = c, start = Offset(cols[i], targetFeedY), end = Offset(cols[i], feedEndY), strokeWidth = 2.5f.dp.toPx())
        // The L tag sits at 83% below or at 5% above, beside the end of the feed.
        drawLabel(textMeasurer, "L" + (i + 1), Offset(cols[i], if (highVoltage) h * 0.83f else h * 0.05f), pColors[i], 8.6f)
    }

    // Populate terminals
    for (i in 0..2) {
        // The top row is 2U to 2W and the bottom row 1U to 1W, built by prefixing the row number
        // to U, V and W; both rows use the column's phase colour.
        drawStud(textMeasurer, Offset(cols[i], topY), "2" + listOf("U", "V", "W")[i], pColors[i], 10.5f)
        drawStud(textMeasurer, Offset(cols[i], botY), "1" + listOf("U", "V", "W")[i], pColors[i], 10.5f)
    }

    // Panel
    val panLeft = w * 0.58f
    val panW = w * 0.39f
    val panelTitle = if (highVoltage) "SERIES STAR (400V)" else "PARALLEL YY (230V)"
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, panelTitle)

    // The panel text sits at fixed dp offsets below the box top.
    val sx = panLeft + panW * 0.5f
    val subTitle = if (highVoltage) "2 BRANCHES IN SERIES" else "2 BRANCHES IN PARALLEL"
    drawLabel(textMeasurer, subTitle, Offset(sx, boxTop + 42.dp.toPx()), Color(0xFF4ADE80), 7.6f)
    drawLabel(textMeasurer, "SAME POLES / SINGLE RPM", Offset(sx, boxTop + 72.dp.toPx()), Color(0xFFCBD5E1), 7.5f)
    drawLabel(textMeasurer, "RATIO 1:2 VOLTAGE (230/460V)", Offset(sx, boxTop + 102.dp.toPx()), Color(0xFFFBBF24), 7.4f)
}

/**
 * 3-PHASE REVERSING DIRECT ON LINE (DOL)
 * ---------------------------------------
 * FORWARD/CW: L1->U1, L2->V1, L3->W1
 * REVERSE/CCW: L3->U1, L2->V1, L1->W1 (Swaps phase direction)
 */
private fun DrawScope.drawThreePhaseReversingDol(
    textMeasurer: TextMeasurer,
    reverse: Boolean
) {
    val w = size.width
    val h = size.height

    drawLabel(textMeasurer, if (reverse) "3\u03a6 REVERSING DOL \u2022 CCW: SWAP L1 <-> L3 ON U1 & W1" else "3\u03a6 FORWARD DOL \u2022 CW: L1->U1, L2->V1, L3->W1", Offset(w * 0.5f, h * 0.02f), if (reverse) Color(0xFFFBBF24) else Color(0xFF4ADE80), 8.0f)

    val boxLeft = w * 0.03f
    val boxW = w * 0.52f
    val boxTop = h * 0.16f
    val boxH = h * 0.56f
    val count = 3
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, count, boxBadge = "DOL CW / CCW")

    // The columns sit at 22%, 50% and 78% of the box width, and the rows at 32% and 72% of its
    // height.
    val cols = listOf(boxLeft + boxW * 0.22f, boxLeft + boxW * 0.5f, boxLeft + boxW * 0.78f)
    val topY = boxTop + boxH * 0.32f
    val botY = boxTop + boxH * 0.72f

    // The top row is bridged in both directions; only the feed order changes.
    val pColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Delta bridge bar across the top row
    drawCopperBridgeBar(Offset(cols[0], topY), Offset(cols[2], topY), 7.5f)

    // Draw input lines, wired with colors according to phase leads
    val feedLabels = if (reverse) listOf("L3", "L2", "L1") else listOf("L1", "L2", "L3")
    // Winding supply takes on specific colorings to denote phase tracking
    val feedColors = if (reverse) listOf(PhaseWColor, PhaseVColor, PhaseUColor) else pColors

    // Feeds run from 10dp below each bottom stud down to 82% of the height. In reverse the outer
    // labels and colours swap, putting L3 on U1 and L1 on W1, while the middle feed stays L2.
    for (i in 0..2) {
        val c = feedColors[i]
        // Weld point directly down to U1, V1, W1
        drawLine(color = c, start = Offset(cols[i], botY + 10.dp.toPx()), end = Offset(cols[i], h * 0.82f), strokeWidth = 2.8f.dp.toPx())
        drawLabel(textMeasurer, feedLabels[i], Offset(cols[i], h * 0.83f), feedColors[i], 9.0f)
    }

    for (i in 0..2) {
        // The top studs are labelled W2, U2 and V2 by appending "2" to a letter from the list, and
        // like the bottom row they are coloured by column.
        drawStud(textMeasurer, Offset(cols[i], topY), listOf("W", "U", "V")[i] + "2", pColors[i], 10.0f)
        drawStud(textMeasurer, Offset(cols[i], botY), listOf("U", "V", "W")[i] + "1", pColors[i], 10.0f)
    }

    val panLeft = w * 0.58f
    val panW = w * 0.39f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, "CONTACTOR K1 / K2")

    val sx = panLeft + panW * 0.5f
    drawLabel(textMeasurer, if (reverse) "ACTIVE: K_REV (CCW \u21ba)" else "ACTIVE: K_FWD (CW \u21bb)", Offset(sx, boxTop + 40.dp.toPx()), Color(0xFF4ADE80), 8.2f)
    drawLabel(textMeasurer, "SWAP ANY 2 LINE PHASES", Offset(sx, boxTop + 72.dp.toPx()), Color(0xFFFBBF24), 7.6f)
    drawLabel(textMeasurer, "DO NOT SHORT K_FWD & K_REV", Offset(sx, boxTop + 104.dp.toPx()), Color(0xFFF87171), 7.3f)
}

/**
 * Three-Phase Slip-Ring (Wound Rotor) Motor Diagram
 */
private fun DrawScope.drawThreePhaseSlipRingDiagram(
    textMeasurer: TextMeasurer,
    shortedRunning: Boolean
) {
    val width = size.width
    val height = size.height

    // Draw Header caption
    drawLabel(
        textMeasurer, 
        if (shortedRunning) "SLIP-RING MOTOR • RUN MODE: K-L-M BRUSHES SHORTED (R=0)" else "SLIP-RING MOTOR • START MODE: ROTOR K-L-M TO RHEOSTAT", 
        Offset(width * 0.5f, height * 0.02f), 
        if (shortedRunning) Color(0xFF4ADE80) else Color(0xFFFBBF24), 
        7.8f
    )

    // The box spans 3% to 53% of the width and 14% to 74% of the height.
    val boxW = width * 0.5f
    val boxH = height * 0.6f
    val boxLeft = width * 0.03f
    val boxTop = height * 0.14f

    // Draw Bakelite body enclosing Stator/Rotor studs
    drawBakeliteTerminalBox(
        textMeasurer, boxLeft, boxTop, boxW, boxH, 3, boxBadge = "STATOR U-V-W + ROTOR K-L-M"
    )

    // 3 Main Phase termini
    val numCols = 3
    // The stator studs (28% of box height) and the rotor studs (74%) share the same three x
    // positions.
    val commonStudsX = listOf(boxLeft + boxW * 0.22f, boxLeft + boxW * 0.5f, boxLeft + boxW * 0.78f)
    val statorY = boxTop + boxH * 0.28f
    val rotorY = boxTop + boxH * 0.74f

    val phaseNames = listOf("U", "V", "W")
    val rotorNames = listOf("K", "L", "M")
    val phaseColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Draw stator phase leads, stator studs and rotor studs
    for (i in 0 until numCols) {
        // Main external wire leads dropping from top
        drawLine(
            color = phaseColors[i],
            start = Offset(commonStudsX[i], statorY - 10.dp.toPx()),
            end = Offset(commonStudsX[i], height * 0.08f),
            strokeWidth = 2.5.dp.toPx()
        )
        // Stator leads run from 10dp above each stator stud up to 8% of the height, with tags at
        // 5%; stator studs use the phase colours and rotor studs the auxiliary colour.
        drawLabel(textMeasurer, "L${i+1}", Offset(commonStudsX[i], height * 0.05f), phaseColors[i], 8.2f)

        // Stator stud head
        drawStud(textMeasurer, Offset(commonStudsX[i], statorY), "${phaseNames[i]}1", phaseColors[i], 9.5f)

        // Rotor slip-ring stud head
        drawStud(textMeasurer, Offset(commonStudsX[i], rotorY), rotorNames[i], AuxPhaseColor, 9.5f)
    }

    // Rotor slip-ring connections
    if (shortedRunning) {
        // Short K-L-M through heavy brushes or external copper connector plate
        drawCopperBridgeBar(Offset(commonStudsX[0], rotorY), Offset(commonStudsX[2], rotorY), 7.0f)
    } else {
        // Route to liquid rheostat / liquid tank stud flanges
        for (i in 0 until numCols) {
            // In start mode each rotor ring gets a lead down to 83% of the height and an R_ tag
            // for its resistor section; in run mode the row is bridged from K to M instead.
            drawLine(
                color = AuxPhaseColor,
                start = Offset(commonStudsX[i], rotorY + 10.dp.toPx()),
                end = Offset(commonStudsX[i], height * 0.83f),
                strokeWidth = 2.2.dp.toPx()
            )
            // The tag is built from the ring name, giving "R_K", "R_L" and "R_M".
            drawLabel(textMeasurer, "R_${rotorNames[i]}", Offset(commonStudsX[i], height * 0.84f), AuxPhaseColor, 7.6f)
        }
    }

    // Schematic Panel to the right
    val panelLeft = width * 0.56f
    val panelW = width * 0.41f
    drawSchematicPanel(textMeasurer, panelLeft, boxTop, panelW, boxH, "ROTOR STARTER / BRUSHES")

    val centerX = panelLeft + panelW * 0.5f
    drawLabel(textMeasurer, "STATOR: 3Φ MAINS (U1-V1-W1)", Offset(centerX, boxTop + 34.dp.toPx()), PhaseUColor, 7.4f)
    drawLabel(textMeasurer, "ROTOR: 3 SLIP RINGS (K, L, M)", Offset(centerX, boxTop + 56.dp.toPx()), AuxPhaseColor, 7.4f)

    // This is the only panel line that depends on the mode.
    if (shortedRunning) {
        drawLabel(textMeasurer, "BRUSH LIFT / SHORT CIRCUIT ACTIVE", Offset(centerX, boxTop + 86.dp.toPx()), Color(0xFF4ADE80), 7.1f)
    } else {
        drawLabel(textMeasurer, "EXTERNAL LIQUID/WIRE RHEOSTAT", Offset(centerX, boxTop + 86.dp.toPx()), Color(0xFF4ADE80), 7.1f)
    }
    drawLabel(textMeasurer, "NEVER OPEN-CIRCUIT AT FULL LOAD", Offset(centerX, boxTop + 114.dp.toPx()), Color(0xFFF87171), 7.0f)
}

/**
 * Single-Phase Split-Phase (No Capacitor) Motor Diagram
 */
private fun DrawScope.drawSinglePhaseSplitNoCapDiagram(
    textMeasurer: TextMeasurer,
    reverse: Boolean
) {
    val width = size.width
    val height = size.height

    // The direction shows as an arrow at the end of the title.
    drawLabel(textMeasurer, "SPLIT-PHASE (NO CAP • CENTRIFUGAL SW) • ${if (reverse) "CCW ↺" else "CW ↻"}", Offset(width * 0.5f, height * 0.02f), Color(0xFF4ADE80), 8.0f)

    val boxLeft = width * 0.03f
    val boxW = width * 0.52f
    val boxTop = height * 0.16f
    val boxH = height * 0.56f

    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3, boxBadge = "RSIR NO-CAP")

    // The top row holds Z1 and SW2 and the bottom row U1, Z2 and U2. The top-right position has no
    // stud and carries the start-winding loop.
    val stX = listOf(boxLeft + boxW * 0.22f, boxLeft + boxW * 0.5f, boxLeft + boxW * 0.78f)
    val mainY = boxTop + boxH * 0.32f
    val startY = boxTop + boxH * 0.72f

    // Main Coil Jumpers
    if (!reverse) {
        // Going forward, two vertical bars join Z1 to U1 (column 0) and SW2 to Z2 (column 1).
        drawCopperBridgeBar(Offset(stX[0], mainY), Offset(stX[0], startY), 7.0f) // Z1 to U1 jumper
        drawCopperBridgeBar(Offset(stX[1], mainY), Offset(stX[1], startY), 7.0f) // SW2 to Z2 jumper
    } else {
        // In reverse, two horizontal bars join Z1 to SW2 on the top row and U1 to Z2 on the bottom
        // row.
        drawCopperBridgeBar(Offset(stX[0], mainY), Offset(stX[1], mainY), 7.0f) // Z1 to SW2 top short
        drawCopperBridgeBar(Offset(stX[0], startY), Offset(stX[1], startY), 7.0f) // U1 to Z2 bottom short
    }

    // Start winding loop from SW2 across to the switch column and down to U2
    drawLine(
        color = AuxPhaseColor,
        start = Offset(stX[1], mainY),
        end = Offset(stX[2], mainY),
        strokeWidth = 2.3.dp.toPx()
    )
    // The aux loop runs from SW2 right along the top row, then down the right column to U2; the
    // switch body is drawn over its vertical run.
    drawLine(
        color = AuxPhaseColor,
        start = Offset(stX[2], mainY),
        end = Offset(stX[2], startY),
        strokeWidth = 2.3.dp.toPx()
    )

    // Centrifugal switch body on the right column
    val armWidth = 36.dp.toPx()
    val armHeight = 16.dp.toPx()
    // The 36dp x 16dp switch body is centred on the right column and on the midpoint between the
    // rows: swX = x − 18dp and swY = midpoint − 8dp.
    val swX = stX[2] - 18.dp.toPx()
    val swY = (mainY + startY) / 2f - 8.dp.toPx()

    // Switch chamber
    drawRoundRect(
        color = Color(0xFFD97706),
        topLeft = Offset(swX, swY),
        size = Size(armWidth, armHeight),
        cornerRadius = CornerRadius(4.dp.toPx())
    )
    // The label's top sits 6dp above the midpoint, so the text is centred in the 16dp body.
    drawLabel(textMeasurer, "SW NC", Offset(stX[2], (mainY + startY) / 2f - 6.dp.toPx()), Color.White, 7.2f)

    // Input Main Leads: U1 to L, U2 to N
    drawLine(
        color = PhaseUColor,
        start = Offset(stX[0], startY + 10.dp.toPx()),
        end = Offset(stX[0], height * 0.82f),
        strokeWidth = 2.5.dp.toPx()
    )
    // The N lead drops from U2 in the right column and the L lead from U1 in the left column.
    drawLine(
        color = PhaseVColor,
        start = Offset(stX[2], startY + 10.dp.toPx()),
        end = Offset(stX[2], height * 0.82f),
        strokeWidth = 2.5.dp.toPx()
    )
    drawLabel(textMeasurer, "L (220V)", Offset(stX[0], height * 0.83f), PhaseUColor, 8.2f)
    drawLabel(textMeasurer, "N (220V)", Offset(stX[2], height * 0.83f), PhaseVColor, 8.2f)

    // Draw studs labels
    drawStud(textMeasurer, Offset(stX[0], mainY), "Z1", AuxPhaseColor, 9.5f)
    // The studs are drawn last; the top-right slot has none.
    drawStud(textMeasurer, Offset(stX[1], mainY), "SW2", Color(0xFFCBD5E1), 9.5f)
    drawStud(textMeasurer, Offset(stX[0], startY), "U1", PhaseUColor, 9.5f)
    drawStud(textMeasurer, Offset(stX[1], startY), "Z2", AuxPhaseColor, 9.5f)
    drawStud(textMeasurer, Offset(stX[2], startY), "U2", PhaseVColor, 9.5f)

    // Schematic panel
    val panelLeft = width * 0.58f
    val panelW = width * 0.39f
    drawSchematicPanel(textMeasurer, panelLeft, boxTop, panelW, boxH, "HIGH-R START COIL")

    val centerX = panelLeft + panelW * 0.5f
    drawLabel(textMeasurer, "NO CAPACITOR NEEDED", Offset(centerX, boxTop + 38.dp.toPx()), Color(0xFF4ADE80), 7.8f)
    drawLabel(textMeasurer, "CLUTCH OPENS AT ~75% RPM", Offset(centerX, boxTop + 68.dp.toPx()), Color(0xFFFBBF24), 7.4f)
    drawLabel(textMeasurer, "AUX WIRE SMALLER THAN MAIN", Offset(centerX, boxTop + 98.dp.toPx()), AuxPhaseColor, 7.2f)
}

/**
 * Draws the PSC, CSCR or RSIR board, with Z1 and W2 on top and U1, Z2 and U2 below. It adds
 * direction bridges, the capacitor blocks picked by the two flags, and a rotor sketch with main
 * and aux coils.
 */
private fun DrawScope.drawSinglePhaseDiagram(
    textMeasurer: TextMeasurer,
    hasRunCap: Boolean,
    hasStartCap: Boolean,
    isCcw: Boolean
) {
    val w = size.width
    val h = size.height

    // The title prefix comes from the capacitor flags; with neither flag set, the start-capacitor
    // wording is used.
    val configTitle = if (hasRunCap && hasStartCap) {
        "CSCR (2 CAPS + PLATIN)"
    } else if (hasRunCap) {
        "PSC (RUN CAP)"
    } else {
        "CSIR/RSIR (START CAP + CLUTCH)"
    }
    val directionTitle = if (isCcw) "CCW چپ\u200cگرد (پل افقی U1-Z2 , Z1-W2)" else "CW راست\u200cگرد (پل عمودی U1-Z1 , Z2-W2)"

    // The title joins the configuration and the direction with a bullet.
    drawLabel(textMeasurer, "$configTitle • $directionTitle", Offset(w * 0.5f, h * 0.02f), Color(0xFF4ADE80), 8.2f)

    // 1. Draw Terminal Box
    val boxW = w * 0.54f
    val boxH = h * 0.56f
    val boxLeft = w * 0.03f
    val boxTop = h * 0.16f
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3)

    // Terminal column coord guides
    val xCol1 = boxLeft + boxW * 0.20f // Left -> Z1, U1
    // The columns sit at 20%, 48% and 80% of the box width.
    val xCol2 = boxLeft + boxW * 0.48f // Middle -> W2, Z2
    val xCol3 = boxLeft + boxW * 0.80f // Right -> U2

    val yRowTop = boxTop + boxH * 0.30f // Top -> Z1, W2
    // The rows sit at 30% and 72% of the box height.
    val yRowBot = boxTop + boxH * 0.72f // Bottom -> U1, Z2, U2

    // Aux wire from W2 across to the right column and down to U2
    drawLine(
        color = AuxPhaseColor,
        start = Offset(xCol2, yRowTop),
        end = Offset(xCol3, yRowTop),
        strokeWidth = 2.3.dp.toPx()
    )
    // The aux path from W2 runs right and then down the right column to U2, so any capacitor block
    // drawn on that column sits on this wire.
    drawLine(
        color = AuxPhaseColor,
        start = Offset(xCol3, yRowTop),
        end = Offset(xCol3, yRowBot),
        strokeWidth = 2.3.dp.toPx()
    )

    // Draw bridges (vertical or horizontal)
    if (!isCcw) {
        // CW Rotation: Vertical Plate Bridges: U1 to Z1, Z2 to W2
        drawCopperBridgeBar(Offset(xCol1, yRowTop), Offset(xCol1, yRowBot), thicknessDp = 7f)
        // Going forward, vertical bars join Z1 to U1 and W2 to Z2.
        drawCopperBridgeBar(Offset(xCol2, yRowTop), Offset(xCol2, yRowBot), thicknessDp = 7f)
    } else {
        // CCW Rotation: Horizontal Plate Bridges: Z1 to W2, U1 to Z2
        drawCopperBridgeBar(Offset(xCol1, yRowTop), Offset(xCol2, yRowTop), thicknessDp = 7f)
        // In reverse, horizontal bars join Z1 to W2 and U1 to Z2.
        drawCopperBridgeBar(Offset(xCol1, yRowBot), Offset(xCol2, yRowBot), thicknessDp = 7f)
    }

    // Draw Capacitors for PSC/CSCR
    val capH = 18.dp.toPx()
    val capW = 30.dp.toPx()
    // centerY lies halfway between the two rows, where the run capacitor is centred.
    val centerY = (yRowTop + yRowBot) / 2f

    // With a run capacitor, a 30 x 18dp block is centred on the right column between the rows.
    // Without one, a start-capacitor block goes just under the top row and a V1-V2 switch tag goes
    // above U2.
    if (hasRunCap) {
        // C_run capacitor on the right column between the two rows
        drawRoundRect(
            color = Color(0xFF0EA5E9),
            topLeft = Offset(xCol3 - 15.dp.toPx(), centerY - 9.dp.toPx()),
            size = Size(capW, capH),
            cornerRadius = CornerRadius(4.dp.toPx())
        )
        // The label's top is 6dp above the centre, so the text sits inside the 18dp block.
        drawLabel(textMeasurer, "C_run", Offset(xCol3, centerY - 6.dp.toPx()), Color.White, 7.6f)
    } else {
        // Start capacitor on the right column just below the top row
        drawRoundRect(
            color = Color(0xFFD97706),
            topLeft = Offset(xCol3 - 15.dp.toPx(), yRowTop + 8.dp.toPx()),
            size = Size(capW, 16.dp.toPx()),
            cornerRadius = CornerRadius(4.dp.toPx())
        )
        // The C_st label starts 10dp below the top row, 2dp inside the 16dp block that starts 8dp
        // below it.
        drawLabel(textMeasurer, "C_st", Offset(xCol3, yRowTop + 10.dp.toPx()), Color.White, 7.6f)

        // Switch pad label V1-V2 above U2
        drawLabel(textMeasurer, "V1-V2", Offset(xCol3, yRowBot - 19.dp.toPx()), Color(0xFFFBBF24), 7.2f)
    }

    // If dual CSCR capacitors
    if (hasRunCap && hasStartCap) {
        // Side loop on the right edge of the terminal box holding the start capacitor and its switch
        val sideBoxX = boxLeft + boxW * 0.94f
        
        // Draw connection of C_st to outside edge
        drawLine(
            color = CopperJumperColor,
            start = Offset(xCol3, yRowTop),
            end = Offset(sideBoxX, yRowTop),
            strokeWidth = 2.dp.toPx()
        )
        // For CSCR only, a copper-coloured side loop runs from the right column at the top row out
        // to 94% of the box width, down, and back in at the bottom row. It carries a second start
        // capacitor and the switch tag alongside the run capacitor.
        drawLine(
            color = CopperJumperColor,
            start = Offset(sideBoxX, yRowTop),
            end = Offset(sideBoxX, yRowBot),
            strokeWidth = 2.dp.toPx()
        )
        drawLine(
            color = CopperJumperColor,
            start = Offset(sideBoxX, yRowBot),
            end = Offset(xCol3, yRowBot),
            strokeWidth = 2.dp.toPx()
        )

        // Top switch capacitor C_st inside gap
        drawRoundRect(
            color = Color(0xFFD97706),
            topLeft = Offset(sideBoxX - 14.dp.toPx(), yRowTop + 6.dp.toPx()),
            size = Size(28.dp.toPx(), 15.dp.toPx()),
            cornerRadius = CornerRadius(4.dp.toPx())
        )
        // This C_st block starts 6dp below the top row on the side loop.
        drawLabel(textMeasurer, "C_st", Offset(sideBoxX, yRowTop + 7.dp.toPx()), Color.White, 7.2f)

        // Bottom sparking clutch switch
        drawLabel(textMeasurer, "SW", Offset(sideBoxX, yRowBot - 15.dp.toPx()), Color(0xFFFBBF24), 7.2f)
    }

    // 2. Wires connecting to outside power source / selector
    // Line from U1 down to the L supply
    drawLine(
        color = PhaseUColor,
        start = Offset(xCol1, yRowBot + 11.dp.toPx()),
        end = Offset(xCol1, h * 0.82f),
        strokeWidth = 2.8.dp.toPx()
    )

    // Line from U2 down to the N supply
    drawLine(
        color = PhaseVColor,
        start = Offset(xCol3, yRowBot + 11.dp.toPx()),
        end = Offset(xCol3, h * 0.82f),
        strokeWidth = 2.8.dp.toPx()
    )

    // The supply tags sit at 83% of the height, under the L and N leads.
    drawLabel(textMeasurer, "L (220V)", Offset(xCol1, h * 0.83f), PhaseUColor, 8.8f)
    drawLabel(textMeasurer, "N (220V)", Offset(xCol3, h * 0.83f), PhaseVColor, 8.8f)

    // Labels on studs
    drawStud(textMeasurer, Offset(xCol1, yRowTop), "Z1", AuxPhaseColor, 9.8f)
    // The studs are drawn after the bridges and wires; W2 uses a neutral tone and Z1 and Z2 the
    // aux colour.
    drawStud(textMeasurer, Offset(xCol2, yRowTop), "W2", Color(0xFFCBD5E1), 9.8f)
    drawStud(textMeasurer, Offset(xCol1, yRowBot), "U1", PhaseUColor, 9.8f)
    drawStud(textMeasurer, Offset(xCol2, yRowBot), "Z2", AuxPhaseColor, 9.8f)
    drawStud(textMeasurer, Offset(xCol3, yRowBot), "U2", PhaseVColor, 9.8f)

    // 3. Draw Electromotive Schematic on the right side panel
    val schemW = w * 0.37f
    // The right panel spans 60% to 97% of the width.
    val schemX = w * 0.60f
    drawSchematicPanel(textMeasurer, schemX, boxTop, schemW, boxH, "INTERNAL MAIN/AUX")

    // Rotor circle with the rotation direction
    val switchX = schemX + schemW * 0.5f
    // The rotor circle sits 56% of the way down the panel. The main coil is 27dp below its centre
    // and the aux coil 29dp above, both centred on it horizontally.
    val switchY = boxTop + boxH * 0.56f
    drawCircle(color = Color(0xFF1E293B), radius = 16.dp.toPx(), center = Offset(switchX, switchY))
    drawCircle(color = Color(0xFF94A3B8), radius = 16.dp.toPx(), center = Offset(switchX, switchY), style = Stroke(width = 1.6.dp.toPx()))
    // The direction text sits inside the circle, with its top 6dp above the centre.
    drawLabel(textMeasurer, if(isCcw) "CCW ↺" else "CW ↻", Offset(switchX, switchY - 6.dp.toPx()), Color(0xFF4ADE80), 8.0f)

    // Draw the Main Winding
    val mainWindingY = switchY + 27.dp.toPx()
    val mStart = Offset(switchX - 34.dp.toPx(), mainWindingY)
    val mEnd = Offset(switchX + 34.dp.toPx(), mainWindingY)
    // The main coil is 68dp long and the aux coil 60dp, far longer than drawCoilInductor's 12px
    // cutoff, so both draw with loops.
    drawCoilInductor(mStart, mEnd, PhaseUColor, 3)
    drawLabel(textMeasurer, "MAIN U1-U2", Offset(switchX, mainWindingY + 8.dp.toPx()), PhaseUColor, 7.2f)

    // Draw the Aux Winding
    val auxWindingY = switchY - 29.dp.toPx()
    val aStart = Offset(switchX - 30.dp.toPx(), auxWindingY)
    val aEnd = Offset(switchX + 30.dp.toPx(), auxWindingY)
    drawCoilInductor(aStart, aEnd, AuxPhaseColor, 3)
    // Only the aux caption changes with direction, reading Z1->Z2 or Z2<-Z1.
    val rotText = if (isCcw) "AUX Z2<-Z1" else "AUX Z1->Z2"
    drawLabel(textMeasurer, rotText, Offset(switchX, auxWindingY - 17.dp.toPx()), AuxPhaseColor, 7.2f)
}

// ─── 1. SINGLE PHASE SIX LEAD (CAPACITOR MODE) ──────────────────────────────
private fun DrawScope.drawSinglePhaseSixLead(
    textMeasurer: TextMeasurer,
    highVoltage: Boolean, // true = 220V Series (Bridge U2-U3), false = 110V Parallel (Bridge U1-U3, U2-U4)
    reverse: Boolean // true = reverse jumper swap Z1/Z2
) {
    val w = size.width
    val h = size.height
    
    // The title adds a CW or CCW suffix to the voltage text.
    drawLabel(
        textMeasurer,
        if (highVoltage) "220V SERIES: BRIDGE U2-U3 • FEED U1(L),U4(N) • ${if (!reverse) "CW" else "CCW"}"
        else "110V PARALLEL: (U1-U3),(U2-U4) • ${if (!reverse) "CW" else "CCW"}",
        Offset(w * 0.5f, h * 0.02f),
        if (highVoltage) Color(0xFF4ADE80) else Color(0xFFFBBF24),
        8.2f
    )
    
    // Core bakelite insulator
    val contactorX = w * 0.03f
    // The box spans 3% to 57% of the width and 16% to 71% of the height.
    val contactorW = w * 0.54f
    val contactorY = h * 0.16f
    val contactorH = h * 0.55f
    
    drawBakeliteTerminalBox(textMeasurer, contactorX, contactorY, contactorW, contactorH, 3)
    
    // Posts inside box
    val topY = contactorY + contactorH * 0.34f // top row U2, U3, Z1
    // The rows sit at 34% and 70% of the box height.
    val botY = contactorY + contactorH * 0.70f // bottom row U1, U4, Z2
    
    val postLeftX = contactorX + contactorW * 0.20f
    val postMidX = contactorX + contactorW * 0.48f
    // The columns sit at 20%, 48% and 80%; the left and middle columns carry the main coil ends,
    // and the right column carries Z1 and Z2.
    val postRightX = contactorX + contactorW * 0.80f
    
    // Bridge connections
    if (highVoltage) {
        // Series bridging: U2 (top left) to U3 (top mid)
        drawCopperBridgeBar(Offset(postLeftX, topY), Offset(postMidX, topY), 7f)
        
        // Main Leads
        drawLine(PhaseUColor, Offset(postLeftX, botY + 10.dp.toPx()), Offset(postLeftX, h * 0.81f), strokeWidth = 2.5.dp.toPx())
        // In series, a bar joins U2 to U3, and the supply enters the bottom studs of the left and
        // middle columns, which are U1 and U4.
        drawLine(PhaseVColor, Offset(postMidX, botY + 10.dp.toPx()), Offset(postMidX, h * 0.81f), strokeWidth = 2.5.dp.toPx())
        
        // Supply labels
        drawLabel(textMeasurer, "L (220V)", Offset(postLeftX, h * 0.82f), PhaseUColor, 8.2f)
        drawLabel(textMeasurer, "N (220V)", Offset(postMidX, h * 0.82f), PhaseVColor, 8.2f)
    } else {
        // Parallel bridging: U1 to U3 and U2 to U4
        val bridgeBotY = botY + 13.dp.toPx()
        val bridgeTopY = topY - 13.dp.toPx()
        
        // Jumper from U1 (bottom left) under the box and up to U3 (top mid)
        drawLine(CopperJumperColor, Offset(postLeftX, botY), Offset(postLeftX, bridgeBotY), strokeWidth = 4.dp.toPx())
        // The U1→U3 path has four segments: down from U1, right to halfway between the columns, up
        // to the top row, and right into U3.
        drawLine(CopperJumperColor, Offset(postLeftX, bridgeBotY), Offset((postLeftX+postMidX)/2f, bridgeBotY), strokeWidth = 4.dp.toPx())
        drawLine(CopperJumperColor, Offset((postLeftX+postMidX)/2f, bridgeBotY), Offset((postLeftX+postMidX)/2f, topY), strokeWidth = 4.dp.toPx())
        drawLine(CopperJumperColor, Offset((postLeftX+postMidX)/2f, topY), Offset(postMidX, topY), strokeWidth = 4.dp.toPx())
        
        // Rail from U2 (top left) over the box and round the right side to U4 (bottom mid)
        val loopRightX = postMidX + 15.dp.toPx()
        drawLine(Color(0xFF38BDF8), Offset(postLeftX, topY), Offset(postLeftX, bridgeTopY), strokeWidth = 4.dp.toPx())
        drawLine(Color(0xFF38BDF8), Offset(postLeftX, bridgeTopY), Offset(loopRightX, bridgeTopY), strokeWidth = 4.dp.toPx())
        drawLine(Color(0xFF38BDF8), Offset(loopRightX, bridgeTopY), Offset(loopRightX, botY), strokeWidth = 4.dp.toPx())
        drawLine(Color(0xFF38BDF8), Offset(loopRightX, botY), Offset(postMidX, botY), strokeWidth = 4.dp.toPx())
        
        // Main Leads
        drawLine(PhaseUColor, Offset(postLeftX, botY + 10.dp.toPx()), Offset(postLeftX, h * 0.81f), strokeWidth = 2.5.dp.toPx())
        drawLine(PhaseVColor, Offset(postMidX, botY + 10.dp.toPx()), Offset(postMidX, h * 0.81f), strokeWidth = 2.5.dp.toPx())
        
        // Supply labels
        drawLabel(textMeasurer, "L (110V)", Offset(postLeftX, h * 0.82f), PhaseUColor, 8.2f)
        drawLabel(textMeasurer, "N (110V)", Offset(postMidX, h * 0.82f), PhaseVColor, 8.2f)
    }
    
    // Aux Loop (Z1/Z2)
    drawLine(AuxPhaseColor, Offset(postRightX, topY), Offset(postRightX + 15.dp.toPx(), topY), strokeWidth = 2.dp.toPx())
    // The aux loop brackets the two right-hand studs, 15dp outside that column.
    drawLine(AuxPhaseColor, Offset(postRightX + 15.dp.toPx(), topY), Offset(postRightX + 15.dp.toPx(), botY), strokeWidth = 2.dp.toPx())
    drawLine(AuxPhaseColor, Offset(postRightX + 15.dp.toPx(), botY), Offset(postRightX, botY), strokeWidth = 2.dp.toPx())
    
    drawLabel(textMeasurer, if (reverse) "SWAP Z1/Z2" else "AUX+CAP", Offset(postRightX, h * 0.82f), AuxPhaseColor, 7.6f)
    
    // Terminal studs
    drawStud(textMeasurer, Offset(postLeftX, topY), "U2", PhaseUColor, 10f)
    drawStud(textMeasurer, Offset(postMidX, topY), "U3", PhaseUColor, 10f)
    // With reverse, the Z1 and Z2 labels swap places while the loop lines stay the same.
    drawStud(textMeasurer, Offset(postRightX, topY), if (reverse) "Z2" else "Z1", AuxPhaseColor, 10f)
    
    drawStud(textMeasurer, Offset(postLeftX, botY), "U1", PhaseUColor, 10f)
    drawStud(textMeasurer, Offset(postMidX, botY), "U4", PhaseUColor, 10f)
    drawStud(textMeasurer, Offset(postRightX, botY), if (reverse) "Z1" else "Z2", AuxPhaseColor, 10f)

    // The panel starts at 60% of the width and is 37% wide; labelX is its centre.
    drawSchematicPanel(textMeasurer, w * 0.60f, contactorY, w * 0.37f, contactorH, "DUAL VOLTAGE 1Φ")
    val labelX = w * 0.60f + w * 0.37f * 0.50f
    drawLabel(textMeasurer, "MAIN COIL 1: U1-U2", Offset(labelX, contactorY + 34.dp.toPx()), PhaseUColor, 7.6f)
    drawLabel(textMeasurer, "MAIN COIL 2: U3-U4", Offset(labelX, contactorY + 52.dp.toPx()), PhaseUColor, 7.6f)
    drawLabel(textMeasurer, if (highVoltage) "SERIES: U2--U3" else "PARALLEL: U1=U3,U2=U4", Offset(labelX, contactorY + 76.dp.toPx()), Color(0xFFFBBF24), 7.5f)
    drawLabel(textMeasurer, "AUX (Z1-Z2) ALWAYS 110V", Offset(labelX, contactorY + 100.dp.toPx()), AuxPhaseColor, 7.3f)
    drawLabel(textMeasurer, "REVERSE: SWAP Z1 <-> Z2", Offset(labelX, contactorY + 122.dp.toPx()), Color(0xFF4ADE80), 7.3f)
}

private fun DrawScope.drawSubmersibleControlBoxDiagram(textMeasurer: TextMeasurer) {
    val w = size.width
    val h = size.height

    drawLabel(textMeasurer, "SUBMERSIBLE CONTROL BOX: OL BREAKER + CAP + 3-CORE PUMP CABLE",
        Offset(w * 0.5f, h * 0.02f), Color(0xFF38BDF8), 8.2f)

    // Bakelite terminal block
    val boxLeft = w * 0.04f
    val boxW = w * 0.92f
    val boxTop = h * 0.14f
    val boxH = h * 0.60f
    // columnsCount = 5 is outside 2..4, so this box gets no dividers.
    drawBakeliteTerminalBox(textMeasurer, left = boxLeft, top = boxTop, width = boxW, height = boxH, columnsCount = 5)

    // 5 stud columns inside terminal block
    val labels = listOf("N", "L", "C(Blue)", "R(Brn)", "S(Blk)")
    // The five columns sit at 11%, 30.5%, 50%, 69.5% and 89% of the box width (0.11 + i x 0.195).
    val xs = labels.indices.map { i -> boxLeft + boxW * (0.11f + i * 0.195f) }
    // The studs sit at 66% of the box height, and the capacitor and overload row at 26%.
    val studY = boxTop + boxH * 0.66f

    // Capacitor rail inside block (connecting R and S terminals)
    val capY = boxTop + boxH * 0.26f

    // Wires from the R and S studs up to the capacitor busbar
    // Aux winding (R) up to busbar
    drawLine(AuxPhaseColor, Offset(xs[3], studY), Offset(xs[3], capY), strokeWidth = 2.4.dp.toPx())
    // Aux winding (S) up to busbar
    drawLine(AuxPhaseColor, Offset(xs[4], studY), Offset(xs[4], capY), strokeWidth = 2.4.dp.toPx())
    // Capacitor busbar
    drawLine(AuxPhaseColor, Offset(xs[3], capY), Offset(xs[4], capY), strokeWidth = 2.4.dp.toPx())
    // Run capacitor block in the middle
    val midCapX = (xs[3] + xs[4]) / 2f
    // The run capacitor block is centred between the R and S columns, on the busbar.
    drawRoundRect(
        color = Color(0xFF0284C7),
        topLeft = Offset(midCapX - 18.dp.toPx(), capY - 9.dp.toPx()),
        size = Size(36.dp.toPx(), 18.dp.toPx()),
        cornerRadius = CornerRadius(4.dp.toPx())
    )
    drawLabel(textMeasurer, "C_run", Offset(midCapX, capY - 6.dp.toPx()), Color.White, sizeSp = 8.5f)

    // Overload / float switch breaker (series with L)
    val midOlX = (xs[1] + xs[3]) / 2f
    // Line (L) wire up to OL switch
    drawLine(PhaseUColor, Offset(xs[1], studY), Offset(xs[1], capY), strokeWidth = 2.2.dp.toPx())
    // OL busbar
    drawLine(PhaseUColor, Offset(xs[1], capY), Offset(xs[3] - 12.dp.toPx(), capY), strokeWidth = 2.2.dp.toPx())
    // OL Switch Block
    drawRoundRect(
        color = Color(0xFFDC2626),
        topLeft = Offset(midOlX - 24.dp.toPx(), capY - 9.dp.toPx()),
        size = Size(48.dp.toPx(), 18.dp.toPx()),
        cornerRadius = CornerRadius(4.dp.toPx())
    )
    // The 48 x 18dp overload block is centred between the L and R columns, over the L busbar,
    // which stops 12dp short of the R column.
    drawLabel(textMeasurer, "OL / SW", Offset(midOlX, capY - 6.dp.toPx()), Color.White, sizeSp = 8.0f)

    // Dashed link from the N stud to the C stud
    drawLine(PhaseVColor, Offset(xs[0], studY), Offset(xs[2], studY), strokeWidth = 2.8.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(9f, 5f)))

    // Render Studs and their labels
    listOf(PhaseVColor, PhaseUColor, PhaseVColor, PhaseUColor, AuxPhaseColor).forEachIndexed { i, color ->
        drawStud(textMeasurer, Offset(xs[i], studY), labels[i].substringBefore("("), color, radiusDp = 10.5f)
        // substringBefore("(") leaves the short name on the stud ("C(Blue)" becomes "C"), and a
        // label without "(" such as "N" stays whole. The full label goes 7dp below the box's
        // bottom edge.
        drawLabel(textMeasurer, labels[i], Offset(xs[i], boxTop + boxH + 7.dp.toPx()), Color(0xFFCBD5E1), sizeSp = 7.8f)
    }

    // Footer note
    drawLabel(textMeasurer, "FLOAT SWITCH CUTS PHASE (L) IN SERIES BEFORE OVERLOAD RELAY",
        Offset(w * 0.5f, h * 0.90f), Color(0xFF94A3B8), sizeSp = 8.0f)
}

// Builds the checklist of wiring and terminal notes shown for a chosen motor diagram preset.
fun terminalPresetChecklist(
    preset: TerminalDiagramPreset,
    highSpeed: Boolean,
    highVoltage: Boolean,
    reverse: Boolean
): List<Pair<String, String>> {
    // Counter-clockwise bridge note shared by the capacitor-start single-phase presets
    val ccwBridgeNote = "چپ‌گرد (CCW): دو پل افقی Z1-W2 و U1-Z2"
    // Returns the checklist as title-to-detail pairs in Persian, in display order, for the preset.
    // Some details switch on a flag with if, and flags a branch does not read have no effect. The
    // when is an expression, so every preset needs a branch.
    return when (preset) {
        // Each entry is built with to, giving a Pair<String, String>, and its position in the list
        // is its position in the checklist.
        TerminalDiagramPreset.STAR -> listOf(
            "پل تخته کلم" to "W2، U2 و V2 افقی به هم پل شوند (نقطه خنثی ستاره)",
            "ورودی برق" to "فازهای L1، L2، L3 به ترمینال‌های U1، V1، W1 + ارت بدنه به پیچ PE",
            "کاربرد" to "ولتاژ هر کلاف ۲۲۰V؛ مناسب راه‌اندازی سبک یا الکتروموتورهای پلاک ۲۲۰/۳۸۰V روی شبکه ۳۸۰V"
        )

        TerminalDiagramPreset.DELTA -> listOf(
            "پل تخته کلم" to "۳ پل مسی عمودی: (W2-U1)، (U2-V1) و (V2-W1)",
            "ورودی برق" to "L1 به U1، L2 به V1 و L3 به W1",
            "هشدار پلاک" to "الکتروموتور ۲۲۰/۳۸۰V را در برق ۳۸۰V مثلث نبندید (فقط پلاک ۳۸۰/۶۶۰V مجاز است)"
        )

        TerminalDiagramPreset.STAR_DELTA -> listOf(
            "تخته کلم" to "بدون پل ثابت! هر ۶ سر U1,V1,W1 و W2,U2,V2 جداگانه به تابلو برق می‌رود",
            "کنتاکتورها" to "K1 اصلی به U1-V1-W1؛ در استارت K3 ستاره می‌بندد و پس از تایمر K2 مثلث می‌شود",
            "تست جهت" to "برای تعویض جهت چرخش فقط دو فاز اصلی ورودی تابلو (پیش از K1) جابجا شوند"
        )

        // The nine-lead star and delta branches return two pairs each, with the whole list
        // switched by highVoltage.
        TerminalDiagramPreset.NINE_LEAD_STAR -> if (highVoltage) listOf(
            "حالت ۴۶۰V سری" to "ترمینال‌های (T4-T7)، (T5-T8) و (T6-T9) جفت‌شده و عایق می‌شوند (ستاره داخلی)",
            "ورودی برق" to "L1 به T1، L2 به T2 و L3 به T3"
        ) else listOf(
            "حالت ۲۳۰V موازی" to "T4-T5-T6 به هم پل می‌شوند (ستاره دوم) و زوج‌های هم‌فاز موازی می‌گردند",
            "ورودی برق" to "L1 به (T1+T7)، L2 به (T2+T8) و L3 به (T3+T9)"
        )

        TerminalDiagramPreset.NINE_LEAD_DELTA -> if (highVoltage) listOf(
            "حالت ۴۶۰V سری" to "(T4-T7)، (T5-T8) و (T6-T9) به هم وصل و عایق می‌شوند",
            "ورودی برق" to "L1 به T1، L2 به T2 و L3 به T3"
        ) else listOf(
            "حالت ۲۳۰V موازی" to "L1 به (T1+T6+T7)، L2 به (T2+T4+T8) و L3 به (T3+T5+T9)",
            "نکته مهم" to "T4, T5, T6 در مثلث موازی به فازهای هم‌رأس متصل می‌شوند (پل ستاره نگذارید!)"
        )

        TerminalDiagramPreset.TWELVE_LEAD_STAR -> if (highVoltage) listOf(
            "حالت ۴۶۰V سری Y" to "T10-T11-T12 به هم پل شده و (T4-T7)، (T5-T8)، (T6-T9) جفت می‌شوند",
            "ورودی برق" to "L1 به T1، L2 به T2 و L3 به T3",
            "مزیت ۱۲ سر" to "امکان راه‌اندازی ستاره-مثلث در هر دو ولتاژ با باز کردن پل‌ها"
        ) else listOf(
            "حالت ۲۳۰V موازی YY" to "هم T4-T5-T6 و هم T10-T11-T12 پل ستاره می‌شوند",
            "ورودی برق" to "L1 به (T1+T7)، L2 به (T2+T8) و L3 به (T3+T9)"
        )

        TerminalDiagramPreset.TWELVE_LEAD_DELTA -> if (highVoltage) listOf(
            "حالت ۴۶۰V سری Δ" to "(T4-T7)، (T5-T8)، (T6-T9) عایق و حلقه‌های مثلث (T1-T12)، (T2-T10)، (T3-T11) بسته شوند",
            "ورودی برق" to "L1 به (T1+T12)، L2 به (T2+T10) و L3 به (T3+T11)"
        ) else listOf(
            "حالت ۲۳۰V موازی ΔΔ" to "L1=(T1+T6+T7+T12)، L2=(T2+T4+T8+T10)، L3=(T3+T5+T9+T11)",
            "کاربرد" to "چیلرهای صنعتی، پمپ‌ها و الکتروموتورهای ۱۲ سر وارداتی با قدرت کامل در ۲۳۰V"
        )

        TerminalDiagramPreset.PART_WINDING -> listOf(
            "مرحله اول (t=0)" to "کنتاکتور K1 برق را فقط به T1-T2-T3 می‌دهد (حدود ۶۰٪ جریان راه‌اندازی)",
            "مرحله دوم (t+0.5s)" to "کنتاکتور K2 شاخه دوم T7-T8-T9 را موازی می‌کند"
        )

        // Only the capacitor line depends on reverse, matching the capacitor move in the drawing.
        TerminalDiagramPreset.STEINMETZ_3P_ON_1P -> listOf(
            "سربندی تخته کلم" to "ابتدا الکتروموتور سه‌فاز را با ۳ پل عمودی به مثلث (Δ) ببندید",
            "تغذیه ۲۲۰V" to "فاز به U1 و نول به V1",
            "خازن و جهت" to if (reverse) "چپ‌گرد: خازن دائم بین W1 و V1 (حدود ۷۰ μF به ازای هر kW)" else "راست‌گرد: خازن دائم بین W1 و U1 (حدود ۷۰ μF به ازای هر kW)"
        )

        TerminalDiagramPreset.THERMAL_PTC_BRAKE -> listOf(
            "پایه‌های TB1-TB2" to "در الکتروموتورهای دارای ترمیستور PTC به رله ترمیستوری و در نوع کلید حرارتی (Klixon) سری با بوبین کنتاکتور بسته شود",
            "تغذیه ترمز B1-B2" to "ولتاژ AC از ترمینال‌های U1-V1 یا کنتاکت کمکی به پل دیود یکسوساز رفته و خروجی DC سیم‌پیچ ترمز را آزاد می‌کند",
            "توصیه" to "برای توقف آنی در جرثقیل، قطع سمت DC یکسوساز از طریق کنتاکت NO کنتاکتور اصلی انجام شود"
        )

        // highVoltage here means DC-side fast switching, the same flag the drawing receives as
        // fastDcSwitch.
        TerminalDiagramPreset.BRAKE_MOTOR_DC_RECTIFIER -> if (highVoltage) listOf(
            "سوییچ سریع ۶ سر (طرف DC)" to "جامپر بین پایه‌های ۵ و ۶ پل دیود باز شده و یک کنتاکت باز (NO) کنتاکتور اصلی سری بین ۵ و ۶ بسته می‌شود (توقف زیر ۰.۱ ثانیه)",
            "تغذیه پل دیود (۱ و ۲)" to "برای بویین ۱۰۳V یا ۱۹۸V DC ورودی ۲۲۰V AC (فاز و نول یا فاز و نقطه ستاره) و برای بویین ۱۷۰V DC ورودی ۳۸۰V AC داده شود",
            "تنظیم فاصله هوایی (Air-Gap)" to "فاصله لنت تا روتور با فیلر بین ۰.۲۵ تا ۰.۴۵ میلی‌متر تنظیم و مقاومت اهمی بویین چک شود"
        ) else listOf(
            "سوییچ استاندارد ۴ سر (طرف AC)" to "پایه‌های ۵ و ۶ پل دیود با هم جامپر می‌شوند؛ هم‌زمان با قطع کنتاکتور اصلی، برق ورودی AC یکسوساز قطع می‌شود (توقف نرم حدود ۰.۴ ثانیه)",
            "خطای رایج کارگاه" to "اتصال مستقیم برق AC به بویین ترمز DC یا برعکس، فوراً بویین ترمز را می‌سوزاند — ولتاژ پل دیود و پلاک بویین تطبیق داده شود",
            "تست عایقی و آزادسازی" to "با دادن برق به بویین صدای تیک آزاد شدن صفحه ترمز شنیده شده و شفت با دست روان بچرخد"
        )

        // highSpeed only switches the active and inactive suffixes appended to the two speed
        // lines.
        TerminalDiagramPreset.DAHLANDER_CONST_TORQUE -> listOf(
            "تعداد قطب دالاندر" to "نسبت ۱:۲ هر دو قطب روی پلاک قید می‌شود (مثلاً 4/2 قطب ۱۵۰۰/۳۰۰۰ یا 8/4 قطب ۷۵۰/۱۵۰۰ RPM)",
            "دور کند (مثلث Δ)" to "برق به 1U,1V,1W و پایه‌های 2U,2V,2W آزاد — " + (if(!highSpeed) "(حالت فعال)" else "(غیرفعال)"),
            "دور تند (ستاره دوبل YY)" to "1U-1V-1W پل شده و برق به 2U,2V,2W — " + (if(!highSpeed) "(غیرفعال)" else "(حالت فعال)"),
            "گشتاور" to "نسبت سرعت ۱:۲ با گشتاور ثابت؛ مناسب جرثقیل، بالابر و نوار نقاله"
        )

        // The hoist pairs read both highSpeed and highVoltage, as the drawing does.
        TerminalDiagramPreset.DAHLANDER_WITH_BRAKE_HOIST -> listOf(
            "تعداد قطب بالابر" to "دالاندر 4/2، 8/4 یا 12/6 قطب (هر دو سرعت و قطب باید با پل دیود اینترلاک باشند)",
            "سربندی قدرت دالاندر" to if (highSpeed) "دور تند (YY): 1U-1V-1W به هم پل شده و K3 به 2U,2V,2W برق می‌دهد" else "دور کند (Δ): K1 به 1U,1V,1W برق داده و 2U,2V,2W آزاد می‌مانند",
            "تغذیه پل دیود در الکتروموتور دوسرعته" to "ورودی یکسوساز نباید فقط به فاز 1U بسته شود! از برق بالادست کنتاکتورها (با رله فرمان بالا/پایین/سریع) تغذیه شود تا در هر دو دور ترمز باز شود",
            "ایمنی جرثقیل و سوییچ DC" to if (highVoltage) "حالت ۶ سر DC فعال: کنتاکت کمکی NO در مدار ۵-۶ توقف آنی بدون سر خوردن بار را تضمین می‌کند" else "حالت ۴ سر AC فعال: در بارهای سنگین جرثقیل سوییچ ۶ سر DC برای توقف آنی توصیه می‌شود"
        )

        TerminalDiagramPreset.DAHLANDER_CONST_POWER -> listOf(
            "تعداد قطب دالاندر" to "هر دو قطب (مثلاً 4/2، 8/4 یا 12/6 قطب) روی یک سیم‌پیچ تپ‌وسط",
            "دور کند (YY)" to "1U-1V-1W به هم پل شده و برق به 2U, 2V, 2W داده می‌شود",
            "دور تند (Δ)" to "2U, 2V, 2W آزاد رها شده و برق به 1U, 1V, 1W وارد می‌شود",
            "کاربرد" to "ماشین‌ابزار و دستگاه تراش (توان خروجی در هر دو سرعت برابر است)"
        )

        TerminalDiagramPreset.DAHLANDER_VAR_TORQUE -> listOf(
            "تعداد قطب دالاندر" to "هر دو قطب (مثلاً 4/2، 8/4 یا 12/6 قطب) با اتصال Y/YY",
            "دور کند (Y)" to "برق به 1U, 1V, 1W و پایه‌های 2U, 2V, 2W کاملاً باز",
            "دور تند (YY)" to "1U-1V-1W پل شده و برق به 2U, 2V, 2W داده می‌شود",
            "کاربرد" to "هواکش‌های صنعتی و پمپ‌های سانتریفیوژ"
        )

        TerminalDiagramPreset.DAHLANDER_DELTA_DELTA -> listOf(
            "دور کند (مثلث اول Δ1)" to "برق به 1U, 1V, 1W و سرهای 2U, 2V, 2W آزاد",
            "دور تند (مثلث دوم Δ2)" to "1U-1V-1W متعادل بسته و برق سه‌فاز به 2U, 2V, 2W داده می‌شود",
            "کاربرد" to "ماشین‌ابزار و خطوط صنعتی با نیاز به حلقه مثلث در هر دو سرعت"
        )

        TerminalDiagramPreset.DAHLANDER_Y_DELTA -> listOf(
            "دور کند (ستاره Y)" to "برق به 1U, 1V, 1W و پل ستاره روی 2U-2V-2W (جریان استارت ملایم)",
            "دور تند (مثلث Δ)" to "باز شدن پل 2U-2V-2W و انتقال برق به رئوس مثلث با گشتاور کامل"
        )

        TerminalDiagramPreset.DAHLANDER_DELTA_SERIES_PARALLEL -> listOf(
            "مثلث سری (Δ سری)" to "دو نیم‌شاخه هر فاز به صورت سری درون حلقه مثلث قرار گرفته و تغذیه روی 1U-1V-1W است (تپ 2U-2V-2W آزاد)",
            "مثلث موازی (ΔΔ موازی)" to "تغذیه روی سرکلاف‌های میانی 2U-2V-2W و بستن پل 1U-1V-1W برای کاهش امپدانس شاخه‌ها"
        )

        TerminalDiagramPreset.DAHLANDER_Y_SERIES_PARALLEL -> listOf(
            "ستاره سری (Y سری)" to "ورودی برق روی 1U-1V-1W و نقطه ستاره داخلی مشترک؛ تپ‌های 2U-2V-2W عایق و آزاد می‌مانند",
            "ستاره موازی (YY موازی)" to "پل مس روی 1U-1V-1W و تغذیه روی 2U-2V-2W (هر فاز دو شاخه موازی با افت جریان نصف)"
        )

        TerminalDiagramPreset.DAHLANDER_THREE_SPEED -> listOf(
            "قطب‌ها در سه‌سرعته" to "مثلاً 8/6/4 قطب (۷۵۰ / ۱۰۰۰ / ۱۵۰۰ RPM) — دالاندر (8/4) + سیم‌پیچ مجزا (6)",
            "سرعت ۱ و ۳ (دالاندر)" to "روی ترمینال‌های 1U-1V-1W و 2U-2V-2W مطابق دالاندر",
            "سرعت ۲ (سیم‌پیچ مجزا)" to "روی 3U-3V-3W (هنگام کار، هر دو ست دیگر باید کاملاً قطع باشند)"
        )

        // Static text; no flag changes this list.
        TerminalDiagramPreset.FOUR_SPEED_DOUBLE_DAHLANDER_12LEAD -> listOf(
            "چهار سرعت با ۱۲ سر" to "دو سیم‌پیچ دالاندر مستقل روی هم (معمولاً 12/6 و 8/4 قطب = ۵۰۰/۷۵۰/۱۰۰۰/۱۵۰۰ RPM)",
            "ست A (سرعت ۱ و ۳)" to "1U-1V-1W برای دور پایین ست A و پل 1U-1V-1W + تغذیه 2U-2V-2W برای دور بالای ست A",
            "ست B (سرعت ۲ و ۴)" to "3U-3V-3W برای دور پایین ست B و پل 3U-3V-3W + تغذیه 4U-4V-4W برای دور بالای ست B با اینترلاک کامل"
        )

        TerminalDiagramPreset.TWO_WINDING_2SPEED -> listOf(
            "تعداد قطب‌های مجزا" to "هر دو قطب ثبت و لیبل‌گذاری شوند (مانند 6/4 قطب ۱۰۰۰/۱۵۰۰ یا 8/6 قطب ۷۵۰/۱۰۰۰ یا 12/8 قطب)",
            "تفاوت با دالاندر" to "نسبت دور الزاماً ۱:۲ نیست؛ دو سیم‌پیچ کاملاً مستقل در لایه زیر و رو قرار می‌گیرند",
            "سربندی" to "ست 1U-1V-1W برای دور کند و ست 2U-2V-2W برای دور تند بدون هیچ پل اشتراکی با اینترلاک مکانیکی/الکتریکی"
        )

        TerminalDiagramPreset.TWO_WINDING_DELTA_DELTA -> listOf(
            "دو سیم‌پیچ مثلث مجزا" to "هر دو سیم‌پیچ به صورت داخلی مثلث (Δ) بسته شده و ۶ سر خروجی مستقل به تخته کلم دارند",
            "اینترلاک تابلو" to "هنگام تغذیه 1U-1V-1W، ست 2U-2V-2W باید کاملاً باز و ایزوله باشد (یا برعکس)"
        )

        TerminalDiagramPreset.THREE_PHASE_6LEAD_SERIES_PARALLEL_Y -> listOf(
            "حالت ولتاژ بالا (۴۰۰/۴۶۰V سری)" to "پل افقی روی 2U-2V-2W و تغذیه L1, L2, L3 به 1U-1V-1W",
            "حالت ولتاژ پایین (۲۰۰/۲۳۰V موازی YY)" to "پل روی 1U-1V-1W و تغذیه روی 2U-2V-2W (یا جفت کردن سرهای موازی در تخته کلم)"
        )

        // reverse switches the direction line between the CCW swap and the CW order.
        TerminalDiagramPreset.THREE_PHASE_AUTO_REVERSING_STAR_DELTA -> listOf(
            "تغییر جهت سه‌فاز" to if (reverse) "چپ‌گرد (CCW): جابجایی دو فاز L1 و L3 روی پایه‌های U1 و W1 (فاز L2 ثابت روی V1)" else "راست‌گرد (CW): L1->U1، L2->V1 و L3->W1 همراه با پل ستاره یا مثلث",
            "ایمنی کنتاکتور" to "برای مدار چپ‌گرد/راست‌گرد حتماً از اینترلاک مکانیکی و کنتاکت بسته NC کمکی بین K_FWD و K_REV استفاده شود"
        )

        // highSpeed selects the run text or the start text, matching the drawing's shortedRunning.
        TerminalDiagramPreset.THREE_PHASE_SLIP_RING_ROTOR -> listOf(
            "استاتور سه‌فاز" to "تغذیه مستقیم U1-V1-W1 از خط سه‌فاز (بدون تغییر نسبت به موتور قفسی)",
            "روتور اسلیپ‌رینگ (K-L-M)" to if (highSpeed) "حالت کار نرمال: پس از راه‌اندازی، سه رینگ K-L-M توسط رئوستا یا شفت بالابر جاروبک اتصال کوتاه می‌شوند" else "حالت راه‌اندازی: K-L-M به مقاومت راه‌انداز (رئوستا) متصل هستند تا گشتاور استارت بالا و جریان استارت محدود شود"
        )

        TerminalDiagramPreset.SINGLE_PHASE_PSC -> listOf(
            "خازن دائم (C_run)" to "همیشه بین ترمینال W2 و نول/فاز U2(N) در مدار می‌ماند",
            "تغییر جهت" to if (reverse) "چپ‌گرد (CCW): دو پل افقی Z1-W2 و U1-Z2 (بدون تغییر سیم خازن و برق)" else "راست‌گرد (CW): دو پل عمودی U1-Z1 و Z2-W2؛ برق روی U1(L) و U2(N)"
        )

        // CSCR and RSIR share ccwBridgeNote for reverse, while PSC writes its own CCW text.
        TerminalDiagramPreset.SINGLE_PHASE_CSCR -> listOf(
            "مدار دو خازنه" to "خازن استارت از مسیر پلاتین گریز از مرکز (SW) با خازن دائم موازی می‌شود",
            "تغییر جهت" to if (!reverse) "راست‌گرد (CW): دو پل عمودی U1-Z1 و Z2-W2" else ccwBridgeNote,
            "هشدار" to "چسبیدن پلاتین باعث ماندن خازن استارت در مدار و سوختن سیم‌پیچ کمکی می‌شود"
        )

        TerminalDiagramPreset.SINGLE_PHASE_RSIR -> listOf(
            "عملکرد خازن استارت" to "خازن استارت فقط برای گشتاور راه‌اندازی بین W2 و U2(N) وارد مدار است و در ~۷۵٪ دور با پلاتین قطع می‌شود",
            "تغییر جهت" to if (!reverse) "راست‌گرد (CW): دو پل عمودی U1-Z1 و Z2-W2" else ccwBridgeNote
        )

        TerminalDiagramPreset.SINGLE_PHASE_SPLIT_PHASE_NO_CAP -> listOf(
            "اسپلیت‌فاز بی‌خازن" to "سیم‌پیچ کمکی با سیم نازک‌تر (مقاومت اهمی بالاتر) اختلاف فاز ایجاد کرده و پس از رسیدن به ۷۵٪ دور با کلید گریز از مرکز قطع می‌شود",
            "تغییر جهت" to if (reverse) "چپ‌گرد: جابجایی دو سر سیم‌پیچ کمکی Z1 و Z2 (پل افقی)" else "راست‌گرد: پل عمودی U1-Z1 و Z2-SW2"
        )

        // highSpeed picks between the HI-tap text and the MED/LOW text.
        TerminalDiagramPreset.SINGLE_PHASE_MULTI_SPEED_FAN -> listOf(
            "سیم مشترک و خازن" to "سیم سفید مشترک (C) به نول و خازن دائم متصل می‌شود",
            "تپ‌های سرعت" to if (highSpeed) "حالت تند: فاز ۲۲۰V مستقیم به سیم مشکی (HI) متصل و سرهای MED/LOW ایزوله بمانند" else "حالت متوسط/کند: فاز ۲۲۰V به سیم آبی (MED) یا قرمز (LOW) — هرگز دو تپ سرعت همزمان برق‌دار نشوند!"
        )

        TerminalDiagramPreset.SINGLE_PHASE_DRUM_REVERSE -> listOf(
            "کلید گردان ۱-۰-۲" to "پایه ۱ به فاز (L)، پایه ۵ به نول (N) و پایه‌های ۳ و ۴ دو سر سیم‌پیچ کمکی (Z1/Z2) را برعکس می‌کنند",
            "ایمنی تغییر جهت" to "در موتورهای تک‌فاز دارای کلید گریز از مرکز، تغییر جهت فقط پس از توقف کامل شفت در وضعیت (۰) انجام شود"
        )

        TerminalDiagramPreset.SINGLE_PHASE_OVERLOAD_POTENTIAL_RELAY -> listOf(
            "رله پتانسیل (۱-۲-۵)" to "بوبین رله بین پایه ۵ (Common) و پایه ۲ (Start) است؛ در لحظه استارت کنتاکت بسته ۱-۲ خازن استارت را وارد مدار می‌کند",
            "قطع مدار استارت" to "با افزایش ولتاژ القایی سیم‌پیچ کمکی هنگام بالا رفتن دور، کنتاکت ۱-۲ باز شده و فقط خازن دائم در مدار می‌ماند",
            "مقاومت دشارژ" to "مقاومت ۱٫۵ تا ۱۵ کیلواهم حتماً موازی پایه‌های خازن استارت بسته شود تا کنتاکت رله خال نزند"
        )

        // The single-phase six-lead list is the same whatever the flags are.
        TerminalDiagramPreset.SINGLE_PHASE_SIX_LEAD -> listOf(
            "۲۲۰ ولت سری" to "U2 و U3 به هم پل شده؛ برق به U1 و U4 متصل می‌شود",
            "۱۱۰ ولت موازی" to "(U1-U3) و (U2-U4) جفت می‌شوند",
            "تغییر جهت" to "برای معکوس کردن چرخش فقط جای Z1 و Z2 را عوض کنید"
        )

        TerminalDiagramPreset.SUBMERSIBLE_1P_BOX -> listOf(
            "سیم آبی (C)" to "مشترک — مستقیم به نول (N)",
            "سیم قهوه‌ای (R)" to "اصلی — پس از رله حرارتی/فلوتر به فاز (L) و یک سر خازن",
            "سیم مشکی (S)" to "کمکی — به سر دیگر خازن دائم"
        )

        TerminalDiagramPreset.SUBMERSIBLE_3P_6LEAD -> listOf(
            "کابل‌کشی" to "کابل ۱ (U1-V1-W1) و کابل ۲ (W2-U2-V2) هم‌شماره به تابلو ستاره-مثلث چاه",
            "تست عایقی" to "قبل از راه‌اندازی، تست مگر هر ۶ سیم نسبت به بدنه پمپ انجام شود"
        )
    }
}

/**
 * Draws a nine-stud three-speed board: the 3U row on top for the separate winding, and the 2U and
 * 1U rows for the Dahlander winding. highSpeed switches between a direct bottom-row feed and a
 * bottom-row bridge with a middle-row feed.
 */
private fun DrawScope.drawThreeSpeedNineStud(
    textMeasurer: TextMeasurer,
    highSpeed: Boolean
) {
    val width = size.width
    val height = size.height

    // The title and its colour follow highSpeed; named arguments set the text, position, colour
    // and size.
    drawLabel(textMeasurer,
        text = if (highSpeed) "SPEED 3 (YY HIGH): BRIDGE 1U-1V-1W • FEED 2U-2V-2W" else "SPEED 1 (1U-1V-1W) / SPEED 2 (3U-3V-3W INDEPENDENT)",
        centerTopLeft = Offset(width * 0.5f, height * 0.02f),
        color = if (highSpeed) Color(0xFF4ADE80) else Color(0xFFFBBF24),
        sizeSp = 8.6f
    )

    val boxLeft = width * 0.03f
    val boxWidth = width * 0.54f
    val boxTop = height * 0.14f
    val boxHeight = height * 0.63f

    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxWidth, boxHeight,
        columnsCount = 3)

    // 3 columns for 9 studs (3 rows x 3 columns)
    val col1 = boxLeft + boxWidth * 0.2f
    val col2 = boxLeft + boxWidth * 0.5f
    val col3 = boxLeft + boxWidth * 0.8f

    // The rows sit at 21% (3U row), 52% (2U row) and 82% (1U row) of the box height.
    val row1Y = boxTop + boxHeight * 0.21f // 3U / 3V / 3W
    val row2Y = boxTop + boxHeight * 0.52f // 2U / 2V / 2W
    val row3Y = boxTop + boxHeight * 0.82f // 1U / 1V / 1W

    val colors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)
    val cols = listOf(col1, col2, col3)
    val phases = listOf("3U", "3V", "3W")
    val phases2 = listOf("2U", "2V", "2W")
    val phases1 = listOf("1U", "1V", "1W")

    // Draw bridge or feeds
    if (highSpeed) {
        // Bridge 1U-1V-1W on the bottom row
        drawCopperBridgeBar(
            start = Offset(col1, row3Y),
            end = Offset(col3, row3Y),
            thicknessDp = 7f
        )
        // At high speed the bottom row is bridged, and slanted feeds run from the 2U-row studs to
        // points 14dp right of each column at 83% of the height, so the leads pass beside the
        // bridged bottom studs.
        for (i in 0 until 3) {
            // Feed lines to row 2 studs
            drawLine(
                color = colors[i],
                start = Offset(cols[i], row2Y),
                end = Offset(cols[i] + 14.dp.toPx(), height * 0.83f),
                strokeWidth = 2.4f.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i + 1}", Offset(cols[i] + 14.dp.toPx(), height * 0.84f), colors[i], 8.5f)
        }
    } else {
        // At low speed, straight feeds run down from 10dp below each bottom stud.
        for (i in 0 until 3) {
            // Distinct lines to row 3 studs
            drawLine(
                color = colors[i],
                start = Offset(cols[i], row3Y + 10.dp.toPx()),
                end = Offset(cols[i], height * 0.83f),
                strokeWidth = 2.5f.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i + 1}", Offset(cols[i], height * 0.84f), colors[i], 8.8f)
        }
    }

    // Nine studs
    for (i in 0 until 3) {
        // The 3U row uses the aux colour for the separate winding, while the other two rows use
        // the phase colours.
        drawStud(textMeasurer, Offset(cols[i], row1Y), phases[i], AuxPhaseColor, 9.5f, fontSizeSp = 8.4f)
        drawStud(textMeasurer, Offset(cols[i], row2Y), phases2[i], colors[i], 9.5f, fontSizeSp = 8.4f)
        drawStud(textMeasurer, Offset(cols[i], row3Y), phases1[i], colors[i], 9.5f, fontSizeSp = 8.4f)
    }

    // Side diagram panel
    val panelLeft = width * 0.60f
    val panelWidth = width * 0.37f
    drawSchematicPanel(
        textMeasurer, panelLeft, boxTop, panelWidth, boxHeight,
        title = "2 WINDINGS (3 SPEEDS)"
    )

    val cx = panelLeft + panelWidth * 0.5f
    drawLabel(textMeasurer, "WINDING A: DAHLANDER", Offset(cx, boxTop + 34.dp.toPx()), PhaseUColor, sizeSp = 7.8f)
    drawLabel(textMeasurer, "1U-V-W (LOW) / 2U-V-W (HIGH)", Offset(cx, boxTop + 49.dp.toPx()), Color(0xFFCBD5E1), sizeSp = 7.2f)

    drawLabel(textMeasurer, "WINDING B: SEPARATE Y", Offset(cx, boxTop + 82.dp.toPx()), AuxPhaseColor, sizeSp = 7.8f)
    drawLabel(textMeasurer, "3U-3V-3W (MID SPEED)", Offset(cx, boxTop + 97.dp.toPx()), Color(0xFFCBD5E1), sizeSp = 7.2f)

    drawLabel(textMeasurer, "INTERLOCK ALL CONTACTORS!", Offset(cx, boxTop + 128.dp.toPx()), Color(0xFFF87171), sizeSp = 7.2f)
}

private fun DrawScope.drawTwoWindingSixStud(
    textMeasurer: TextMeasurer,
    highSpeed: Boolean,
    internalDelta: Boolean = false
) {
    val width = size.width
    val height = size.height

    // The title is built from both flags; the Y/Y or Δ/Δ tag comes from internalDelta.
    drawLabel(textMeasurer,
        text = if (highSpeed) "TWO-WINDING 2-SPEED (${if(internalDelta) "Δ/Δ" else "Y/Y"}) • HIGH: FEED 2U,2V,2W" else "TWO-WINDING 2-SPEED (${if(internalDelta) "Δ/Δ" else "Y/Y"}) • LOW: FEED 1U,1V,1W",
        centerTopLeft = Offset(width * 0.5f, height * 0.02f),
        color = Color(0xFF4ADE80),
        sizeSp = 8.2f
    )

    val boxLeft = width * 0.03f
    val boxWidth = width * 0.52f
    val boxTop = height * 0.16f
    val boxHeight = height * 0.56f

    drawBakeliteTerminalBox(
        textMeasurer, boxLeft, boxTop, boxWidth, boxHeight,
        columnsCount = 3,
        boxBadge = if(internalDelta) "Δ/Δ" else "Y/Y"
    )

    val col1 = boxLeft + boxWidth * 0.22f
    val col2 = boxLeft + boxWidth * 0.5f
    val col3 = boxLeft + boxWidth * 0.78f

    val topY = boxTop + boxHeight * 0.32f // Row 2: 2U / 2V / 2W
    val bottomY = boxTop + boxHeight * 0.72f // Row 1: 1U / 1V / 1W

    val colors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)
    val cols = listOf(col1, col2, col3)

    // High speed feeds the top row up to 9% of the height and low speed feeds the bottom row down
    // to 81%; neither draws a bar.
    for (i in 0 until 3) {
        // Line from top region for High Speed, or bottom area for Low Speed
        if (highSpeed) {
            drawLine(
                color = colors[i],
                start = Offset(cols[i], topY - 10.dp.toPx()),
                end = Offset(cols[i], height * 0.09f),
                strokeWidth = 2.6f.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i+1}", Offset(cols[i], height * 0.06f), colors[i], 8.5f)
        } else {
            drawLine(
                color = colors[i],
                start = Offset(cols[i], bottomY + 10.dp.toPx()),
                end = Offset(cols[i], height * 0.81f),
                strokeWidth = 2.6f.dp.toPx()
            )
            drawLabel(textMeasurer, "L${i+1}", Offset(cols[i], height * 0.82f), colors[i], 8.5f)
        }

        drawStud(textMeasurer, Offset(cols[i], topY), "2${listOf("U", "V", "W")[i]}", colors[i], 10.5f)
        drawStud(textMeasurer, Offset(cols[i], bottomY), "1${listOf("U", "V", "W")[i]}", colors[i], 10.5f)
    }

    // Side explanation
    val panelLeft = width * 0.58f
    val panelWidth = width * 0.39f
    drawSchematicPanel(
        textMeasurer, panelLeft, boxTop, panelWidth, boxHeight,
        title = if(internalDelta) "ISOLATED Δ/Δ WINDINGS" else "ISOLATED PAM WINDINGS"
    )

    val cx = panelLeft + panelWidth * 0.5f
    // The line for the active set is drawn in the active colour and the idle set's line in a muted
    // one, using !highSpeed and highSpeed.
    drawLabel(textMeasurer, if(internalDelta) "SET 1 (Δ 1U-1V-1W): LOW RPM" else "SET 1 (Y 1U-1V-1W): LOW RPM", Offset(cx, boxTop + 36.dp.toPx()), if(!highSpeed) Color(0xFF4ADE80) else Color(0xFF94A3B8), sizeSp = 7.4f)

    drawLabel(textMeasurer, if(internalDelta) "SET 2 (Δ 2U-2V-2W): HIGH RPM" else "SET 2 (Y 2U-2V-2W): HIGH RPM", Offset(cx, boxTop + 62.dp.toPx()), if(highSpeed) Color(0xFF4ADE80) else Color(0xFF94A3B8), sizeSp = 7.4f)

    drawLabel(textMeasurer, "NO COPPER JUMPER NEEDED!", Offset(cx, boxTop + 92.dp.toPx()), Color(0xFFFBBF24), sizeSp = 7.6f)
    drawLabel(textMeasurer, "USE MECHANICAL INTERLOCK", Offset(cx, boxTop + 114.dp.toPx()), Color(0xFFF87171), sizeSp = 7.3f)
}

// The drawing routines for the single-phase
// multi-speed fan, drum reverse and compressor potential relay diagrams.

private fun DrawScope.drawSinglePhaseMultiSpeedFanDiagram(textMeasurer: TextMeasurer, highSpeed: Boolean) {
    // Draws a five-stud fan board: common, capacitor and three speed taps, with the L supply on
    // the active tap and N on the common.
    val w = size.width
    val h = size.height

    drawLabel(textMeasurer, if (highSpeed) "MULTI-SPEED 1Φ FAN • ACTIVE TAP: HIGH SPEED (BLACK)" else "MULTI-SPEED 1Φ FAN • ACTIVE TAP: LOW/MED SPEED (RED/BLUE)", Offset(w * 0.5f, h * 0.02f), Color(0xFF38BDF8), 7.8f)

    val boxLeft = w * 0.04f
    val boxW = w * 0.92f
    val boxTop = h * 0.15f
    val boxH = h * 0.6f

    // Wiring Box
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, columnsCount = 5, boxBadge = "FAN H / M / L")

    val labels = listOf("C(Wht)", "CAP", "HI(Blk)", "MED(Blu)", "LOW(Red)")
    // The stud positions use the same five fractions as the submersible board.
    val xs = labels.indices.map { i -> boxLeft + boxW * (0.11f + i * 0.195f) }

    val studY = boxTop + boxH * 0.68f
    val capY = boxTop + boxH * 0.28f

    // Run capacitor branch
    drawLine(AuxPhaseColor, Offset(xs[0], studY), Offset(xs[1], capY), 2.4.dp.toPx())
    // The capacitor branch draws a slanted line from the C stud up to the capacitor and a vertical
    // line from the CAP stud up to it, so the block sits above the CAP column.
    drawLine(AuxPhaseColor, Offset(xs[1], studY), Offset(xs[1], capY), 2.4.dp.toPx())
    // Positional arguments here are colour, topLeft, size and cornerRadius.
    drawRoundRect(Color(0xFF0284C7), Offset(xs[1] - 18.dp.toPx(), capY - 9.dp.toPx()), Size(36.dp.toPx(), 18.dp.toPx()), CornerRadius(4.dp.toPx()))
    drawLabel(textMeasurer, "C_run", Offset(xs[1], capY - 6.dp.toPx()), Color.White, 8.2f)

    // Active Lead
    val activeTapIdx = if (highSpeed) 2 else 4
    // activeTapIdx is 2 (HI) at high speed and 4 (LOW) otherwise; the L supply drops from that
    // stud to 85% of the height.
    drawLine(PhaseUColor, Offset(xs[activeTapIdx], studY + 10.dp.toPx()), Offset(xs[activeTapIdx], h * 0.85f), 2.8.dp.toPx())
    drawLabel(textMeasurer, "L (220V)", Offset(xs[activeTapIdx], h * 0.86f), PhaseUColor, 8.2f)

    // The neutral always drops from the C stud at index 0.
    drawLine(PhaseVColor, Offset(xs[0], studY + 10.dp.toPx()), Offset(xs[0], h * 0.85f), 2.8.dp.toPx())
    drawLabel(textMeasurer, "N (220V)", Offset(xs[0], h * 0.86f), PhaseVColor, 8.2f)

    val colsColor = listOf(PhaseVColor, AuxPhaseColor, PhaseUColor, Color(0xFF38BDF8), Color(0xFFFB7185))
    // The stud shows the short name before "(", and the label under the box shows the full name
    // with its wire colour.
    labels.forEachIndexed { i, lbl ->
        drawStud(textMeasurer, Offset(xs[i], studY), lbl.substringBefore("("), colsColor[i], 10f)
        drawLabel(textMeasurer, lbl, Offset(xs[i], boxTop + boxH + 6.dp.toPx()), Color(0xFFCBD5E1), 7.2f)
    }
}

/**
 * Draws a six-pin drum switch in two columns with the bridges for position 1 or position 2, plus a
 * notes panel.
 */
private fun DrawScope.drawSinglePhaseDrumReverseDiagram(textMeasurer: TextMeasurer, reverse: Boolean) {
    val w = size.width
    val h = size.height

    drawLabel(textMeasurer, "DRUM SWITCH (1-0-2) 1Φ REVERSE • " + (if (reverse) "POS 2 (CCW ↺)" else "POS 1 (CW ↻)"), Offset(w * 0.5f, h * 0.02f), if (reverse) Color(0xFFFBBF24) else Color(0xFF4ADE80), 8.0f)

    val boxLeft = w * 0.04f
    val boxW = w * 0.48f
    val boxTop = h * 0.15f
    val boxH = h * 0.58f

    // columnsCount = 2 gives one divider at half the box width.
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, columnsCount = 2, boxBadge = "DRUM SWITCH 1-6")

    // The columns sit at 30% and 70% of the box width, and the rows at 24%, 52% and 80% of its
    // height.
    val cL = boxLeft + boxW * 0.30f
    val cR = boxLeft + boxW * 0.70f
    val r1 = boxTop + boxH * 0.24f // Rows standard
    val r2 = boxTop + boxH * 0.52f
    val r3 = boxTop + boxH * 0.80f

    // Connect Bridges
    if (!reverse) {
        // Standard parallel
        drawCopperBridgeBar(Offset(cL, r1), Offset(cR, r1), 6f)
        // Going forward, straight bars join pin 1 to pin 2 and pin 3 to pin 4.
        drawCopperBridgeBar(Offset(cL, r2), Offset(cR, r2), 6f)
    } else {
        // Crossed
        drawCopperBridgeBar(Offset(cL, r1), Offset(cR, r2), 6f)
        // In reverse, diagonal bars join pin 1 to pin 4 and pin 3 to pin 2, crossing between the
        // rows.
        drawCopperBridgeBar(Offset(cL, r2), Offset(cR, r1), 6f)
    }

    // Common bridge for pins 5 and 6
    drawCopperBridgeBar(Offset(cL, r3), Offset(cR, r3), 6f)

    // Render bolts
    drawStud(textMeasurer, Offset(cL, r1), "1(L)", PhaseUColor, 8.8f)
    // Each stud label gives the pin number and what it carries; pins 5 and 6 are bridged in both
    // positions.
    drawStud(textMeasurer, Offset(cR, r1), "2(U1)", PhaseUColor, 8.8f)
    drawStud(textMeasurer, Offset(cL, r2), "3(Z1)", AuxPhaseColor, 8.8f)
    drawStud(textMeasurer, Offset(cR, r2), "4(Z2)", AuxPhaseColor, 8.8f)
    drawStud(textMeasurer, Offset(cL, r3), "5(N)", PhaseVColor, 8.8f)
    drawStud(textMeasurer, Offset(cR, r3), "6(U2)", PhaseVColor, 8.8f)

    val panLeft = w * 0.55f
    val panW = w * 0.42f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, "WORKSHOP DRUM SWITCH")

    val sx = panLeft + panW * 0.5f
    drawLabel(textMeasurer, "STOP AT (0) BEFORE REVERSING", Offset(sx, boxTop + 42.dp.toPx()), Color(0xFFF87171), 7.2f)
    drawLabel(textMeasurer, "AUX (Z1-Z2) FLIPS VIA 3-4", Offset(sx, boxTop + 74.dp.toPx()), AuxPhaseColor, 7.4f)
    drawLabel(textMeasurer, "MAIN (U1-U2) FIXED TO L & N", Offset(sx, boxTop + 106.dp.toPx()), Color(0xFF4ADE80), 7.3f)
}

/**
 * Draws a compressor relay board: S, AUX and C on the top row, then main, run capacitor and
 * overload below, with links between them and a panel of start-circuit notes.
 */
private fun DrawScope.drawSinglePhaseCompressorPotentialRelay(textMeasurer: TextMeasurer, overloadNtc: Boolean) {
    val w = size.width
    val h = size.height

    drawLabel(textMeasurer, "COMPRESSOR CSR • POTENTIAL RELAY (1-2-5) + C_RUN + C_START + OVERLOAD", Offset(w * 0.5f, h * 0.02f), Color(0xFF38BDF8), 7.6f)

    val boxLeft = w * 0.04f
    val boxW = w * 0.48f
    val boxTop = h * 0.15f
    val boxH = h * 0.58f

    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, columnsCount = 3, boxBadge = "C - R - S & RELAY")

    val c1 = boxLeft + boxW * 0.22f // S terminal
    val c2 = boxLeft + boxW * 0.50f // Aux terminal
    val c3 = boxLeft + boxW * 0.78f // C COM

    val topY = boxTop + boxH * 0.30f
    val botY = boxTop + boxH * 0.72f

    // The top-row links join S to AUX in the aux colour and AUX to C in copper.
    drawLine(AuxPhaseColor, Offset(c1, topY), Offset(c2, topY), 2.3.dp.toPx())
    drawLine(CopperJumperColor, Offset(c2, topY), Offset(c3, topY), 2.3.dp.toPx()) // Pin 2-5 shunt

    // A vertical link runs from C down to the overload stud.
    drawLine(PhaseUColor, Offset(c3, topY), Offset(c3, botY), 2.3.dp.toPx()) // 5 down to overload

    drawStud(textMeasurer, Offset(c1, topY), "1(S)", AuxPhaseColor, 9.2f)
    drawStud(textMeasurer, Offset(c2, topY), "2(AUX)", AuxPhaseColor, 9.2f)
    drawStud(textMeasurer, Offset(c3, topY), "5(C)", PhaseVColor, 9.2f)

    drawStud(textMeasurer, Offset(c1, botY), "R(MAIN)", PhaseUColor, 9.2f)
    drawStud(textMeasurer, Offset(c2, botY), "C_RUN", Color(0xFF0EA5E9), 9.2f)
    // overloadNtc only changes this stud's label.
    drawStud(textMeasurer, Offset(c3, botY), if (overloadNtc) "OL-EXT" else "OL-INT", Color(0xFFEF4444), 9.2f)

    val panLeft = w * 0.55f
    val panW = w * 0.42f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, "CSR START CIRCUIT")

    val sx = panLeft + panW * 0.5f
    drawLabel(textMeasurer, "COIL: PIN 5(C) TO PIN 2(S)", Offset(sx, boxTop + 36.dp.toPx()), AuxPhaseColor, 7.2f)
    drawLabel(textMeasurer, "NC CONTACT: PIN 1 <-> PIN 2", Offset(sx, boxTop + 62.dp.toPx()), Color(0xFFFBBF24), 7.2f)
    drawLabel(textMeasurer, "C_RUN ACROSS 4(R) & 2(S)", Offset(sx, boxTop + 92.dp.toPx()), Color(0xFF4ADE80), 7.2f)
    drawLabel(textMeasurer, "BLEED RESISTOR ON C_START", Offset(sx, boxTop + 118.dp.toPx()), Color(0xFFCBD5E1), 7.1f)
}

// Draws the motor terminal box with the thermal PTC / Klixon studs, next to the DC brake rectifier panel.
private fun DrawScope.drawThermalPtcBrakeDiagram(textMeasurer: TextMeasurer) {
    // Draws a motor board with a fourth column for the thermal TB1/TB2 pair, and a right panel
    // with boxed notes for the thermistor and the brake rectifier.
    val w = size.width
    val h = size.height
    drawLabel(textMeasurer, "MOTOR THERMAL PTC / KLIXON (TB1-TB2) & DC BRAKE RECTIFIER", Offset(w * 0.5F,
            0.02F * h), Color(0xff38bdf8L), 8.5F)
    val bx = w * 0.03F
    val bw = w * 0.52F
    val by = h * 0.16F
    val bh = h * 0.58F
    // columnsCount = 4 puts dividers at 1/4, 1/2 and 3/4 of the box.
    drawBakeliteTerminalBox(textMeasurer, bx, by, bw, bh, 4)
    val networkIds = listOf("W2", "U2", "V2")
    val baseIds = listOf("U1", "V1", "W1")
    val topY = by + bh * 0.32F
    val botY = by + bh * 0.72F
    // The four columns sit at 16%, 39%, 62% and 85% of the box width; the first three hold the
    // motor phases and the fourth holds TB1 and TB2.
    val colPx = listOf(bx + bw * 0.16F, bx + bw * 0.39F, bx + bw * 0.62F, bx + bw * 0.85F)
    // The star bridge spans only the first three top studs, so TB1 stays separate.
    drawCopperBridgeBar(Offset(colPx.get(0), topY), Offset(colPx.get(2), topY),
            7.0F)
    // drawPhase draws one phase column: a feed to 82% of the height, the L tag, then both studs.
    // It is a lambda so the while loop below can call it for each index, and the trailing Unit
    // fixes its return type.
    val drawPhase = { i: Int ->
        val colors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)
        val phaseColor = colors.get(i)
        drawLine(phaseColor, Offset(colPx.get(i), botY + 10.dp.toPx()),
                Offset(colPx.get(i), h * 0.82F), 2.5.dp.toPx())
        drawLabel(textMeasurer, "L" + (i + 1), Offset(colPx.get(i), h * 0.83F), phaseColor,
                8.5F)
        // The top row is shifted by one phase (W2-U2-V2), so each top stud takes the previous phase colour
        drawStud(textMeasurer, Offset(colPx.get(i), topY), networkIds.get(i), colors.get((i
                + 2) % 3), 9.5F)
        drawStud(textMeasurer, Offset(colPx.get(i), botY), baseIds.get(i), phaseColor,
                9.5F)
        Unit
    }
    // Runs drawPhase for columns 0, 1 and 2.
    var i = 0
    while (i < 3) {
        drawPhase(i)
        i++
    }
    drawStud(textMeasurer, Offset(colPx.get(3), topY), "TB1", AuxPhaseColor, 9.0F,
            fontSizeSp = 8.0F)
    drawStud(textMeasurer, Offset(colPx.get(3), botY), "TB2", AuxPhaseColor, 9.0F,
            fontSizeSp = 8.0F)
    // TB1 leads up to 10% of the height and TB2 down to 82%, both in the aux colour; only the
    // lower end gets a tag.
    drawLine(AuxPhaseColor, Offset(colPx.get(3), topY - 10.dp.toPx()),
            Offset(colPx.get(3), 0.1F * h), 2.dp.toPx())
    drawLine(AuxPhaseColor, Offset(colPx.get(3), botY + 10.dp.toPx()),
            Offset(colPx.get(3), h * 0.82F), 2.dp.toPx())
    drawLabel(textMeasurer, "TO RELAY", Offset(colPx.get(3), h * 0.83F), AuxPhaseColor,
            7.0F)
    val px = w * 0.58F
    val pw = w * 0.39F
    drawSchematicPanel(textMeasurer, px, by, pw, bh, "PTC + DC BRAKE COIL")
    val scx = px + pw * 0.5F
    // The panel holds two boxes, the TB1-TB2 note at 26dp and the rectifier note at 72dp below the
    // top. Each is a fill at 0.2 alpha, set by copy's first parameter, followed by an outline.
    drawRoundRect(AuxPhaseColor.copy(0.2F), Offset(px + 14.dp.toPx(),
            by + 26.dp.toPx()), Size(pw - 28.dp.toPx(),
            34.dp.toPx()), CornerRadius(6.dp.toPx()))
    drawRoundRect(AuxPhaseColor, Offset(px + 14.dp.toPx(),
            by + 26.dp.toPx()), Size(pw - 28.dp.toPx(),
            34.dp.toPx()), CornerRadius(6.dp.toPx()),
            Stroke(1.2.dp.toPx()))
    drawLabel(textMeasurer, "TB1-TB2: PTC / KLIXON", Offset(scx, by + 31.dp.toPx()),
            Color.White, 7.6F)
    drawLabel(textMeasurer, "SERIES WITH CONTACTOR A1", Offset(scx, by + 44.dp.toPx()),
            Color(0xffcbd5e1L), 7.0F)
    drawRoundRect(CopperJumperColor.copy(0.2F), Offset(px + 14.dp.toPx(),
            by + 72.dp.toPx()), Size(pw - 28.dp.toPx(), 48.dp.toPx()),
            CornerRadius(6.dp.toPx()))
    drawRoundRect(CopperJumperColor, Offset(px + 14.dp.toPx(),
            by + 72.dp.toPx()), Size(pw - 28.dp.toPx(), 48.dp.toPx()),
            CornerRadius(6.dp.toPx()), Stroke(1.2.dp.toPx()))
    drawLabel(textMeasurer, "AC IN (U1/V1 OR U1/N)", Offset(scx, by + 77.dp.toPx()),
            Color(0xfffbbf24L), 7.5F)
    drawLabel(textMeasurer, "BRIDGE RECTIFIER (+/-)", Offset(scx, by + 90.dp.toPx()),
            Color.White, 7.5F)
    drawLabel(textMeasurer, "DC OUT -> BRAKE COIL B1-B2", Offset(scx, by + 103.dp.toPx()),
            Color(0xff4ade80L), 7.2F)
}
