package com.example.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

// PHASE CONDUCTOR COLORS
private val PhaseUColor = Color(0xFFEA580C) // Red/Orange (L1)
private val PhaseVColor = Color(0xFF0284C7) // Cyan/Blue (L2)
private val PhaseWColor = Color(0xFF16A34A) // Green (L3)

/**
 * Draws a 12-Lead Bakelite terminal block (4 rows × 3 columns) for star or delta at 230V or 460V.
 * Low-voltage configurations:
 * - 12-Lead Star (Star-of-Star): 
 *   Connect T10,T11,T12 (Star Point 1), T4,T5,T6 (Star Point 2), mains L1=T1+T7, L2=T2+T8, L3=T3+T9.
 * - 12-Lead Delta (Double Delta):
 *   Connect T1,T6,T7,T12 (L1); T2,T4,T8,T10 (L2); T3,T5,T9,T11 (L3).
 */
private fun DrawScope.drawTwelveLeadDiagram(textMeasurer: TextMeasurer, isDelta: Boolean, highVoltage: Boolean) {
    val width = size.width
    val height = size.height

    // Title shows the simplified 12-lead configuration (JOIN vs TIE)
    val titleText = when {
        !isDelta && highVoltage -> "12-LEAD STAR 460V (SERIES Y): STAR T10-T11-T12 + JOIN (4-7)(5-8)(6-9)"
        !isDelta && !highVoltage -> "12-LEAD STAR 230V (YY): STAR T4-5-6 & T10-11-12 + TIE (1-7)(2-8)(3-9)"
        isDelta && highVoltage -> "12-LEAD DELTA 460V (SERIES Δ): JOIN (4-7)(5-8)(6-9) + (1-12)(2-10)(3-11)"
        else -> "12-LEAD DELTA 230V (ΔΔ): L1(1,6,7,12) L2(2,4,8,10) L3(3,5,9,11)"
    }
    // High-voltage titles are amber and low-voltage titles green.
    drawLabel(textMeasurer, titleText, Offset(width * 0.5f, height * 0.02f), if (highVoltage) Color(0xFFFBBF24) else Color(0xFF4ADE80), 8f)

    // 1. Bakelite box
    val boxLeft = width * 0.03f
    val boxWidth = width * 0.55f
    val boxTop = height * 0.13f
    val boxHeight = height * 0.67f
    // The last argument, 3, is passed as-is to drawBakeliteTerminalBox, matching the three stud
    // columns.
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxWidth, boxHeight, 3)

    // Grid coordinates
    val cols = listOf(
        boxLeft + boxWidth * 0.20f,
        boxLeft + boxWidth * 0.50f,
        boxLeft + boxWidth * 0.80f
    )
    // Rows run top to bottom from T10 to T1, so ys[0] is the star-point row and ys[3] the mains
    // row; the names table and every bridge index depend on this order.
    val ys = listOf(
        boxTop + boxHeight * 0.16f,  // Row 4: T10,T11,T12
        boxTop + boxHeight * 0.39f,  // Row 3: T7,T8,T9
        boxTop + boxHeight * 0.62f,  // Row 2: T4,T5,T6
        boxTop + boxHeight * 0.85f   // Row 1: T1,T2,T3
    )

    // Index i in this list matches column i, so each column's studs, loops and supply wire share
    // the phase colour of L1, L2 or L3.
    val phaseColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // 2. Connections based on configuration
    if (!isDelta) {
        // STAR-OF-STAR configurations
        if (highVoltage) {
            // 460V Series Y: TEEs (4-7), (5-8), (6-9) + Star point T10-T11-T12
            drawCopperBridgeBar(Offset(cols[0], ys[0]), Offset(cols[2], ys[0]), 7f) // Bridge T10, T11, T12

            // Inter-row joins
            drawCopperBridgeBar(Offset(cols[0], ys[1]), Offset(cols[0], ys[2]), 7f) // T7 == T4
            // Column 1 joins T8 to T5 across rows 3 and 2.
            drawCopperBridgeBar(Offset(cols[1], ys[1]), Offset(cols[1], ys[2]), 7f) // T8 == T5
            drawCopperBridgeBar(Offset(cols[2], ys[1]), Offset(cols[2], ys[2]), 7f) // T9 == T6
        } else {
            drawCopperBridgeBar(Offset(cols[0], ys[0]), Offset(cols[2], ys[0]), 7f) // Bridge T10, T11, T12

            // Second star point
            drawCopperBridgeBar(Offset(cols[0], ys[2]), Offset(cols[2], ys[2]), 7f) // Bridge T4, T5, T6

            // 230V Double Star: TOPO concentric loops (Three separate phase loops passing by each other)
            val loopOffset = 13.dp
            // Each loop links row 3 to row 1 in the same column (T7–T1, T8–T2, T9–T3), drawn just
            // right of the studs so it passes beside row 2 without touching it.
            for (i in 0..2) {
                val col = cols[i]
                val color = phaseColors[i]
                val loopX = col + loopOffset.toPx()
                // Row index 1 holds T7, T8 and T9; row index 3 holds T1, T2 and T3.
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
            // Same inter-row joins as the high-voltage star case.
            drawCopperBridgeBar(Offset(cols[1], ys[1]), Offset(cols[1], ys[2]), 7f) // T5 == T8
            drawCopperBridgeBar(Offset(cols[2], ys[1]), Offset(cols[2], ys[2]), 7f) // T6 == T9

            // Dashed external link tracing the L1 jumper (T1-T12)
            val yTop = ys[0] // Row 4
            // The dashed trace runs from T12 along the top row, down a line 13dp left of column 0,
            // and into T1, outside the box studs so it does not cross the copper bars.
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
            // Same parallel-pair loops as the 230V star case, but offset 12dp instead of 13dp.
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

    // Studs are drawn after the bars and loops so the stud caps and labels sit on top of the
    // conductors.
    for (row in 0..3) {
        for (col in 0..2) {
            val center = Offset(cols[col], ys[row])
            val lbl = names[row][col]
            drawStud(textMeasurer, center, lbl, phaseColors[col], 8.2f, labelSizeSp = 7.6f)
        }
    }

    // 4. Render Main Supply connection wires
    val mainSupplyLabels = when {
        // Each supply label must list the same terminal groups as the title for the same case; the
        // two `when` blocks are kept in matching order.
        !isDelta && highVoltage -> listOf("L1(T1)", "L2(T2)", "L3(T3)")
        !isDelta && !highVoltage -> listOf("L1(1,7)", "L2(2,8)", "L3(3,9)")
        isDelta && highVoltage -> listOf("L1(1,12)", "L2(2,10)", "L3(3,11)")
        else -> listOf("L1(1,6,7,12)", "L2(2,4,8,10)", "L3(3,5,9,11)")
    }

    // Supply wires start 8dp below the row-1 stud centre and stop at 0.85 of the height; the label
    // sits just below at 0.86.
    for (i in 0..2) {
        drawLine(
            color = phaseColors[i],
            start = Offset(cols[i], ys[3] + 8.dp.toPx()),
            end = Offset(cols[i], height * 0.85f),
            strokeWidth = 2.4.dp.toPx()
        )
        // Label size 7f is smaller than the title (8f) so three labels fit across the box width.
        drawLabel(textMeasurer, mainSupplyLabels[i], Offset(cols[i], height * 0.86f), phaseColors[i], 7f)
    }

    // 5. Schematic diagram panel on the right
    val panelLeft = width * 0.61f
    val panelWidth = width * 0.36f
    drawSchematicPanel(
        textMeasurer, panelLeft, boxTop, panelWidth, boxHeight,
        if (!isDelta) { if (highVoltage) "6 COILS SERIES Y" else "6 COILS DOUBLE YY" }
        else { if (highVoltage) "6 COILS SERIES Δ" else "6 COILS DOUBLE ΔΔ" }
    )

    // Schematic text is centred in the right-hand panel; panelLeft 0.61 + panelWidth 0.36 ends at
    // 0.97 of the width, leaving the same 0.03 margin as the box's left edge.
    val schematicCenterX = panelLeft + panelWidth * 0.5f
    val schematicLines = when {
        !isDelta && highVoltage -> listOf("PHASE U: T1-T4 == T7-T10", "PHASE V: T2-T5 == T8-T11", "PHASE W: T3-T6 == T9-T12", "STAR POINT: T10+T11+T12", "CAN ALSO RUN Y/Δ ON 460V")
        !isDelta && !highVoltage -> listOf("U: (T1-T4) // (T7-T10)", "V: (T2-T5) // (T8-T11)", "W: (T3-T6) // (T9-T12)", "STAR 1: T4+T5+T6", "STAR 2: T10+T11+T12")
        isDelta && highVoltage -> listOf("U: T1-T4 == T7-T10 -> V", "V: T2-T5 == T8-T11 -> W", "W: T3-T6 == T9-T12 -> U", "SERIES DELTA 460V FULL", "INSULATE (4-7)(5-8)(6-9)")
        else -> listOf("L1: T1 + T7 + T6 + T12", "L2: T2 + T8 + T4 + T10", "L3: T3 + T9 + T5 + T11", "PARALLEL DOUBLE DELTA", "230V MAX TORQUE MODE")
    }

    // Only the first three lines take a phase colour (U, V, W in order); later lines are notes and
    // use a neutral grey, so every schematicLines list must keep the phase lines first.
    for (idx in schematicLines.indices) {
        val lbl = schematicLines[idx]
        // Lines start 34dp below the box top and step 24dp; five lines reach 34 + 4 × 24 = 130dp,
        // so a short canvas can push the last line past the panel.
        val text_y = boxTop + 34.dp.toPx()
        drawLabel(textMeasurer, lbl, Offset(schematicCenterX, text_y + idx * 24.dp.toPx()), if (idx < 3) phaseColors[idx] else Color(0xFFCBD5E1), 7.6f)
    }
}
