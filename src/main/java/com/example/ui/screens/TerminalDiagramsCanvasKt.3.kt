package com.example.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

// Shared colour constants and the drawing routines for the single-phase
// multi-speed fan, drum reverse and compressor potential relay diagrams.

private val PhaseUColor = Color(0xFFEA580C)
private val PhaseVColor = Color(0xFF0284C7)
private val CopperJumperColor = Color(0xFFF59E0B)
private val AuxPhaseColor = Color(0xFF06B6D4) // aux/capacitor

private fun DrawScope.drawSinglePhaseMultiSpeedFanDiagram(textMeasurer: TextMeasurer, highSpeed: Boolean) {
    val w = size.width
    val h = size.height

    drawLabel(textMeasurer, if (highSpeed) "MULTI-SPEED 1Φ FAN • ACTIVE TAP: HIGH SPEED (BLACK)" else "MULTI-SPEED 1Φ FAN • ACTIVE TAP: LOW/MED SPEED (RED/BLUE)", Offset(w * 0.5f, h * 0.02f), Color(0xFF38BDF8), 7.8f)

    val boxLeft = w * 0.04f
    val boxW = w * 0.92f
    val boxTop = h * 0.15f
    val boxH = h * 0.6f

    // Wiring Box
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, pins = 5, title = "FAN H / M / L")

    val labels = listOf("C(Wht)", "CAP", "HI(Blk)", "MED(Blu)", "LOW(Red)")
    // Five studs spread across the box: x fractions run 0.11, 0.305, 0.50, 0.695, 0.89, so the
    // last stud sits 0.11 in from the right edge, matching the left margin.
    val xs = labels.indices.map { i -> boxLeft + boxW * (0.11f + i * 0.195f) }

    val studY = boxTop + boxH * 0.68f
    val capY = boxTop + boxH * 0.28f

    // Run capacitor branch
    drawLine(AuxPhaseColor, Offset(xs[0], studY), Offset(xs[1], capY), 2.4.dp.toPx())
    drawLine(AuxPhaseColor, Offset(xs[1], studY), Offset(xs[1], capY), 2.4.dp.toPx())
    drawRoundRect(Color(0xFF0284C7), Offset(xs[1] - 18.dp.toPx(), capY - 9.dp.toPx()), Size(36.dp.toPx(), 18.dp.toPx()), CornerRadius(4.dp.toPx()))
    drawLabel(textMeasurer, "C_run", Offset(xs[1], capY - 6.dp.toPx()), Color.White, 8.2f)

    // Active Lead
    val activeTapIdx = if (highSpeed) 2 else 4
    // Lead starts 10 dp below the stud centre so the line does not overdraw the stud head.
    drawLine(PhaseUColor, Offset(xs[activeTapIdx], studY + 10.dp.toPx()), Offset(xs[activeTapIdx], h * 0.85f), 2.8.dp.toPx())
    drawLabel(textMeasurer, "L (220V)", Offset(xs[activeTapIdx], h * 0.86f), PhaseUColor, 8.2f)

    // Neutral always lands on stud 0 (C), so the speed choice only moves the line lead.
    drawLine(PhaseVColor, Offset(xs[0], studY + 10.dp.toPx()), Offset(xs[0], h * 0.85f), 2.8.dp.toPx())
    drawLabel(textMeasurer, "N (220V)", Offset(xs[0], h * 0.86f), PhaseVColor, 8.2f)

    // Colours are matched to labels by index; both lists must stay the same length or colsColor[i]
    // throws.
    val colsColor = listOf(PhaseVColor, AuxPhaseColor, PhaseUColor, Color(0xFF38BDF8), Color(0xFFFB7185))
    labels.forEachIndexed { i, lbl ->
        drawStud(textMeasurer, Offset(xs[i], studY), lbl.substringBefore("("), colsColor[i], 10f)
        drawLabel(textMeasurer, lbl, Offset(xs[i], boxTop + boxH + 6.dp.toPx()), Color(0xFFCBD5E1), 7.2f)
    }
}

private fun DrawScope.drawSinglePhaseDrumReverseDiagram(textMeasurer: TextMeasurer, reverse: Boolean) {
    val w = size.width
    val h = size.height

    drawLabel(textMeasurer, "DRUM SWITCH (1-0-2) 1Φ REVERSE • " + (if (reverse) "POS 2 (CCW ↺)" else "POS 1 (CW ↻)"), Offset(w * 0.5f, h * 0.02f), if (reverse) Color(0xFFFBBF24) else Color(0xFF4ADE80), 8.0f)

    val boxLeft = w * 0.04f
    val boxW = w * 0.48f
    val boxTop = h * 0.15f
    val boxH = h * 0.58f

    // pins = 2 is what the helper receives even though six studs are drawn on top of it.
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, pins = 2, title = "DRUM SWITCH 1-6")

    val cL = boxLeft + boxW * 0.30f
    val cR = boxLeft + boxW * 0.70f
    val r1 = boxTop + boxH * 0.24f // Rows standard
    val r2 = boxTop + boxH * 0.52f
    val r3 = boxTop + boxH * 0.80f

    // Connect Bridges
    if (!reverse) {
        // Standard parallel
        drawCopperBridgeBar(Offset(cL, r1), Offset(cR, r1), 6f)
        drawCopperBridgeBar(Offset(cL, r2), Offset(cR, r2), 6f)
    } else {
        // Crossed
        drawCopperBridgeBar(Offset(cL, r1), Offset(cR, r2), 6f)
        drawCopperBridgeBar(Offset(cL, r2), Offset(cR, r1), 6f)
    }

    // Common bridge for pins 5 and 6
    drawCopperBridgeBar(Offset(cL, r3), Offset(cR, r3), 6f)

    // Render bolts
    drawStud(textMeasurer, Offset(cL, r1), "1(L)", PhaseUColor, 8.8f)
    drawStud(textMeasurer, Offset(cR, r1), "2(U1)", PhaseUColor, 8.8f)
    drawStud(textMeasurer, Offset(cL, r2), "3(Z1)", AuxPhaseColor, 8.8f)
    drawStud(textMeasurer, Offset(cR, r2), "4(Z2)", AuxPhaseColor, 8.8f)
    drawStud(textMeasurer, Offset(cL, r3), "5(N)", PhaseVColor, 8.8f)
    drawStud(textMeasurer, Offset(cR, r3), "6(U2)", PhaseVColor, 8.8f)

    val panLeft = w * 0.55f
    val panW = w * 0.42f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, "WORKSHOP DRUM SWITCH")

    val sx = panLeft + panW * 0.5f
    // Text rows use fixed dp offsets from boxTop, not boxH fractions, so a short canvas can push
    // them past the panel bottom.
    drawLabel(textMeasurer, "STOP AT (0) BEFORE REVERSING", Offset(sx, boxTop + 42.dp.toPx()), Color(0xFFF87171), 7.2f)
    drawLabel(textMeasurer, "AUX (Z1-Z2) FLIPS VIA 3-4", Offset(sx, boxTop + 74.dp.toPx()), AuxPhaseColor, 7.4f)
    drawLabel(textMeasurer, "MAIN (U1-U2) FIXED TO L & N", Offset(sx, boxTop + 106.dp.toPx()), Color(0xFF4ADE80), 7.3f)
}

private fun DrawScope.drawSinglePhaseCompressorPotentialRelay(textMeasurer: TextMeasurer, overloadNtc: Boolean) {
    val w = size.width
    val h = size.height

    drawLabel(textMeasurer, "COMPRESSOR CSR • POTENTIAL RELAY (1-2-5) + C_RUN + C_START + OVERLOAD", Offset(w * 0.5f, h * 0.02f), Color(0xFF38BDF8), 7.6f)

    val boxLeft = w * 0.04f
    val boxW = w * 0.48f
    val boxTop = h * 0.15f
    val boxH = h * 0.58f

    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, pins = 3, title = "C - R - S & RELAY")

    val c1 = boxLeft + boxW * 0.22f // S terminal
    val c2 = boxLeft + boxW * 0.50f // Aux terminal
    val c3 = boxLeft + boxW * 0.78f // C COM

    val topY = boxTop + boxH * 0.30f
    val botY = boxTop + boxH * 0.72f

    drawLine(AuxPhaseColor, Offset(c1, topY), Offset(c2, topY), 2.3.dp.toPx())
    // Only the 2–5 segment is drawn in the jumper colour; 1–2 uses the aux colour.
    drawLine(CopperJumperColor, Offset(c2, topY), Offset(c3, topY), 2.3.dp.toPx()) // Pin 2-5 shunt

    drawLine(PhaseUColor, Offset(c3, topY), Offset(c3, botY), 2.3.dp.toPx()) // 5 down to overload

    drawStud(textMeasurer, Offset(c1, topY), "1(S)", AuxPhaseColor, 9.2f)
    drawStud(textMeasurer, Offset(c2, topY), "2(AUX)", AuxPhaseColor, 9.2f)
    drawStud(textMeasurer, Offset(c3, topY), "5(C)", PhaseVColor, 9.2f)

    drawStud(textMeasurer, Offset(c1, botY), "R(MAIN)", PhaseUColor, 9.2f)
    drawStud(textMeasurer, Offset(c2, botY), "C_RUN", Color(0xFF0EA5E9), 9.2f)
    // overloadNtc only changes the OL stud label; the wiring drawn is the same either way.
    drawStud(textMeasurer, Offset(c3, botY), if (overloadNtc) "OL-EXT" else "OL-INT", Color(0xFFEF4444), 9.2f)

    val panLeft = w * 0.55f
    val panW = w * 0.42f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, "CSR START CIRCUIT")

    val sx = panLeft + panW * 0.5f
    // Panel text rows are placed at fixed dp offsets from boxTop (36, 62, 92, 118) and do not
    // scale with boxH.
    drawLabel(textMeasurer, "COIL: PIN 5(C) TO PIN 2(S)", Offset(sx, boxTop + 36.dp.toPx()), AuxPhaseColor, 7.2f)
    drawLabel(textMeasurer, "NC CONTACT: PIN 1 <-> PIN 2", Offset(sx, boxTop + 62.dp.toPx()), Color(0xFFFBBF24), 7.2f)
    drawLabel(textMeasurer, "C_RUN ACROSS 4(R) & 2(S)", Offset(sx, boxTop + 92.dp.toPx()), Color(0xFF4ADE80), 7.2f)
    drawLabel(textMeasurer, "BLEED RESISTOR ON C_START", Offset(sx, boxTop + 118.dp.toPx()), Color(0xFFCBD5E1), 7.1f)
}
