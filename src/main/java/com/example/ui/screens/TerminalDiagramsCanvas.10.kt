package com.example.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

private val PhaseUColor = Color(0xFFEA580C)
private val PhaseVColor = Color(0xFF0284C7)
private val PhaseWColor = Color(0xFF16A34A)
private val AuxPhaseColor = Color(0xFF06B6D4)

private fun DrawScope.drawFourSpeedTwelveStud(
    textMeasurer: TextMeasurer,
    highSpeed: Boolean,
    windingSetB: Boolean
) {
    val w = size.width
    val h = size.height

    // Both sets are drawn on the same grid; only the active rows and the title change with
    // windingSetB.
    val setLabel = if (windingSetB) "SET B (8/4P: 750/1500 RPM)" else "SET A (12/6P: 500/1000 RPM)"
    val modeLabel = if (highSpeed) "YY HIGH (BRIDGE LOW SET)" else "\u0394 LOW (DIRECT)"

    drawLabel(textMeasurer, "4-SPEED DOUBLE DAHLANDER (12-LEAD) \u2022 " + setLabel + " \u2022 " + modeLabel, Offset(w * 0.5f, h * 0.02f), Color(0xFF4ADE80), 7.6f)

    // Terminal box honeycomb grid
    val boxLeft = w * 0.03f
    val boxW = w * 0.55f
    val boxTop = h * 0.13f
    val boxH = h * 0.67f
    // The count argument of 3 matches the three columns in cols.
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3, label = "12-LEAD 4-SPEED")

    // The classic hardware 12-lead tag list (1U-4W across 3 columns, 4 rows)
    val cols = listOf(boxLeft + boxW * 0.21f, boxLeft + boxW * 0.50f, boxLeft + boxW * 0.79f)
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
    val activeHighRow = if (windingSetB) rows[0] else rows[2]

    // In high speed the low row of the active set is shorted by a bar and the feed moves up to the
    // high row; in low speed the low row is fed directly with no bar.
    if (highSpeed) {
        drawCopperBridgeBar(Offset(cols[0], activeLowRow), Offset(cols[2], activeLowRow), 6.5f)
        for (i in 0..2) {
            val c = pColors[i]
            // High-speed feeds run upward and 13dp to the right of each stud, ending near the
            // title, so they never cross the bridge bar on the lower row.
            drawLine(color = c, start = Offset(cols[i], activeHighRow), end = Offset(cols[i] + 13.dp.toPx(), h * 0.08f), strokeWidth = 2.2f.dp.toPx())
            drawLabel(textMeasurer, "L" + (i + 1), Offset(cols[i] + 13.dp.toPx(), h * 0.05f), pColors[i], 7.8f)
        }
    } else {
        for (i in 0..2) {
            val c = pColors[i]
            // Low-speed feeds run down and 13dp left, ending below the box at 86% of the height,
            // with labels just under them.
            drawLine(color = c, start = Offset(cols[i], activeLowRow), end = Offset(cols[i] - 13.dp.toPx(), h * 0.86f), strokeWidth = 2.2f.dp.toPx())
            drawLabel(textMeasurer, "L" + (i + 1), Offset(cols[i] - 13.dp.toPx(), h * 0.87f), pColors[i], 7.8f)
        }
    }

    // Populate the 12 lead terminals
    for (rIdx in 0..3) {
        val pref = rowPrefixes[rIdx]
        for (cIdx in 0..2) {
            val lbl = pref + phaseSuffixes[cIdx]
            // Indexes 0 and 1 are hardware rows 4 and 3 (set B), so set B studs all take
            // AuxPhaseColor while set A studs keep their per-phase colours.
            val cCol = if (rIdx <= 1) AuxPhaseColor else pColors[cIdx]
            drawStud(textMeasurer, Offset(cols[cIdx], rows[rIdx]), lbl, cCol, 8.2f, labelSizeSp = 7.4f)
        }
    }

    // Information panel
    val panLeft = w * 0.61f
    val panW = w * 0.36f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, "TWO SEPARATE DAHLANDERS")

    val sx = panLeft + panW * 0.5f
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

    val modeText = if (highVoltage) "6-LEAD SERIES Y (400/460V): BRIDGE 1U2-2U1 \u2022 STAR N2" else "6-LEAD PARALLEL YY (200/230V): BRIDGE 2U,2V,2W + FEED 1U,1V,1W"
    drawLabel(textMeasurer, modeText, Offset(w * 0.5f, h * 0.02f), if (highVoltage) Color(0xFF4ADE80) else Color(0xFFFBBF24), 7.8f)

    val boxLeft = w * 0.03f
    val boxW = w * 0.52f
    val boxTop = h * 0.16f
    val boxH = h * 0.56f
    // This is the same count passed to the box as the three columns in cols.
    val count = 3
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, count, label = "Y / YY")

    val cols = listOf(boxLeft + boxW * 0.22f, boxLeft + boxW * 0.5f, boxLeft + boxW * 0.78f)
    val topY = boxTop + boxH * 0.32f
    val botY = boxTop + boxH * 0.72f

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
        // The feed always lands on the row that has no bridge bar: series Y feeds the bottom row
        // (bar on top), parallel YY feeds the top row (bar on bottom).
        val targetFeedY = if (highVoltage) botY else topY
        val feedEndY = if (highVoltage) h * 0.82f else h * 0.09f
        val c = pColors[i]
        drawLine(color = c, start = Offset(cols[i], targetFeedY), end = Offset(cols[i], feedEndY), strokeWidth = 2.5f.dp.toPx())
        // The label sits just past the wire end, at 83% below for series and 5% above for
        // parallel, so it never overlaps the title at 2%.
        drawLabel(textMeasurer, "L" + (i + 1), Offset(cols[i], if (highVoltage) h * 0.83f else h * 0.05f), pColors[i], 8.6f)
    }

    // Populate terminals
    for (i in 0..2) {
        drawStud(textMeasurer, Offset(cols[i], topY), "2" + listOf("U", "V", "W")[i], pColors[i], 10.5f)
        drawStud(textMeasurer, Offset(cols[i], botY), "1" + listOf("U", "V", "W")[i], pColors[i], 10.5f)
    }

    // Panel
    val panLeft = w * 0.58f
    val panW = w * 0.39f
    val panelTitle = if (highVoltage) "SERIES STAR (400V)" else "PARALLEL YY (230V)"
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, panelTitle)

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
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, count, label = "DOL CW / CCW")

    val cols = listOf(boxLeft + boxW * 0.22f, boxLeft + boxW * 0.5f, boxLeft + boxW * 0.78f)
    val topY = boxTop + boxH * 0.32f
    val botY = boxTop + boxH * 0.72f

    val pColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Delta bridge bar across the top row
    drawCopperBridgeBar(Offset(cols[0], topY), Offset(cols[2], topY), 7.5f)

    // Draw input lines, wired with colors according to phase leads
    val feedLabels = if (reverse) listOf("L3", "L2", "L1") else listOf("L1", "L2", "L3")
    // Winding supply takes on specific colorings to denote phase tracking
    val feedColors = if (reverse) listOf(PhaseWColor, PhaseVColor, PhaseUColor) else pColors

    for (i in 0..2) {
        val c = feedColors[i]
        // Weld point directly down to U1, V1, W1
        drawLine(color = c, start = Offset(cols[i], botY + 10.dp.toPx()), end = Offset(cols[i], h * 0.82f), strokeWidth = 2.8f.dp.toPx())
        drawLabel(textMeasurer, feedLabels[i], Offset(cols[i], h * 0.83f), feedColors[i], 9.0f)
    }

    for (i in 0..2) {
        // The top row reads W2, U2, V2 left to right, offset by one from U1, V1, W1 below, as in a
        // standard delta terminal layout; the stud colour follows the column, not the letter.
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
