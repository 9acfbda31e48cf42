package com.example.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

private val PhaseUColor = Color(0xFFEA580C)    // U/L1
private val PhaseVColor = Color(0xFF0284C7)    // V/L2
private val PhaseWColor = Color(0xFF16A34A)    // W/L3
private val CopperJumperColor = Color(0xFFF59E0B) // Copper jumper
/**
 * Draws the six-stud terminal box for [mode] ("STAR", "DELTA", "SUBMERSIBLE_6LEAD" or a Y/Δ starter)
 * with its copper bridges or leads, and on the right a schematic panel with the internal coils
 * or the K1/K2/K3 contactors.
 */
private fun DrawScope.drawSixStudSplitDiagram(textMeasurer: TextMeasurer, mode: String) {
    val w = size.width
    val h = size.height

    // 0. Dynamic Header Label
    val headerText = when (mode) {
        "STAR" -> "STAR (Y): BRIDGE W2-U2-V2 • FEED U1-V1-W1 (220V/COIL)"
        "DELTA" -> "DELTA (Δ): 3 VERTICAL BRIDGES • FEED U1-V1-W1 (380V/COIL)"
        "SUBMERSIBLE_6LEAD" -> "SUBMERSIBLE 6-LEAD: DUAL 3-CORE CABLE TO Y/Δ PANEL"
        else -> "Y/Δ STARTER: NO BOX BRIDGES • 6 LEADS TO K1, K2 & K3"
    }
    drawLabel(textMeasurer, headerText, Offset(w * 0.5f, h * 0.02f), Color(0xFF4ADE80), 8.8f)

    // ── BAKELITE TERMINAL PLATE GEOMETRY ──
    val boxLeft = w * 0.03f
    val boxTop = h * 0.16f
    val boxW = w * 0.52f
    val boxH = h * 0.58f

    // 1. Bakelite housing plate under the studs
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3)

    // ── DRAW STUDS (Standard Vertical Column Layout) ──
    val colCount = 3
    val xCols = listOf(boxLeft + boxW * 0.21f, boxLeft + boxW * 0.50f, boxLeft + boxW * 0.79f)
    val topStudY = boxTop + boxH * 0.31f   // Row 1: W2/U2/V2 (connector side)
    val botStudY = boxTop + boxH * 0.72f   // Row 2: U1/V1/W1 (supply side)

    val labelTops = listOf("W2", "U2", "V2")
    val labelBots = listOf("U1", "V1", "W1")
    val labelsLine = listOf("L1", "L2", "L3")
    val lineColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Any mode other than "STAR", "DELTA" or "SUBMERSIBLE_6LEAD" falls through to the starter
    // layout, in the header, the box and the right panel alike.
    if (mode == "STAR") {
        // STAR (Y): W2-U2-V2 Copper Box Links on the inside terminal plate
        val p1 = Offset(xCols[0], topStudY)
        val p2 = Offset(xCols[2], topStudY)
        // One bar from the left to the right top stud spans all three, so W2, U2 and V2 share a
        // single star point.
        drawCopperBridgeBar(p1, p2)
    } else if (mode == "DELTA") {
        // DELTA (Δ): U1-W2, V1-U2, W1-V2 vertical Copper Box Links inside terminal plate
        for (x in xCols) {
            val pTop = Offset(x, topStudY)
            val pBot = Offset(x, botStudY)
            drawCopperBridgeBar(pTop, pBot)
        }
    } else {
        // STARTER / SUBMERSIBLE: leads from the top studs up to the K2/K3 tags
        val leadLabels = if (mode == "SUBMERSIBLE_6LEAD") listOf("C2-W2", "C2-U2", "C2-V2") else listOf("K2/K3", "K2/K3", "K2/K3")
        for (i in 0 until colCount) {
            // Top stud i carries phase (i + 2) % 3, so W2/U2/V2 over columns 0..2 take W, U, V
            // colours: i=0 gives 2 (W), i=1 gives 0 (U), i=2 gives 1 (V).
            val col = lineColors[(i + 2) % 3] // same color as the top stud
            val start = Offset(xCols[i], topStudY)
            // Leads end at 10% of the height, above the box top at 16%, leaving room for the tag
            // drawn at 7% just above.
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
        drawStud(textMeasurer, Offset(xCols[i], botStudY), labelBots[i], lineColors[i], 10.5f)
    }

    // 2. DRAW CIRCUIT DETAILS ON RIGHT (INTERNAL COILS OR CONTACTORS)
    val panelLeft = w * 0.58f
    val panelW = w * 0.39f
    val panelTop = boxTop
    val panelH = boxH
    val title = when (mode) {
        "STAR" -> "INTERNAL Y COILS"
        "DELTA" -> "INTERNAL Δ COILS"
        else -> "K1/K2/K3 CONTACTORS"
    }
    drawSchematicPanel(textMeasurer, panelLeft, panelTop, panelW, panelH, title)

    val centX = panelLeft + panelW * 0.5f
    val centY = panelTop + panelH * 0.56f
    // A third of the smaller panel side keeps the coils inside the panel for any aspect ratio.
    val rad = minOf(panelW, panelH) * 0.33f

    if (mode == "STAR") {
        // Y coil with center tap
        val startAngles = listOf(-90.0, 30.0, 150.0)
        val cCenter = Offset(centX, centY + 4.dp.toPx())
        for ((idx, angleDeg) in startAngles.withIndex()) {
            val theta = Math.PI * angleDeg / 180.0
            val coilEnd = Offset(cCenter.x + (rad * cos(theta)).toFloat(), cCenter.y + (rad * sin(theta)).toFloat())
            drawCoilInductor(cCenter, coilEnd, lineColors[idx], 3)
            drawCircle(color = lineColors[idx], radius = 4.dp.toPx(), center = coilEnd)
            // Tag each outer end in matching color
            drawLabel(textMeasurer, labelBots[idx], Offset(coilEnd.x, if (idx == 0) coilEnd.y - 14.dp.toPx() else coilEnd.y + 5.dp.toPx()), lineColors[idx], 8.2f)
        }
        // Draw solid golden dot at coil center junction
        drawCircle(color = CopperJumperColor, radius = 5.dp.toPx(), center = cCenter)
        drawLabel(textMeasurer, "W2-U2-V2", Offset(cCenter.x, cCenter.y + 8.dp.toPx()), Color(0xFFFBBF24), 7.2f)
    } else if (mode == "DELTA") {
        // Triangle Δ coil
        val pU = Offset(centX, centY - rad * 0.9f)
        val pV = Offset(centX + rad * 0.92f, centY + rad * 0.65f)
        val pW = Offset(centX - rad * 0.92f, centY + rad * 0.65f)

        // The coils go U→V→W→U, so each corner joins the end of one coil to the start of the next,
        // matching the pairs listed below.
        drawCoilInductor(pU, pV, PhaseUColor, 3)
        drawCoilInductor(pV, pW, PhaseVColor, 3)
        drawCoilInductor(pW, pU, PhaseWColor, 3)

        // Junction dots with their terminal pairs
        val connectors = listOf(Pair(pU, "U1+W2"), Pair(pV, "V1+U2"), Pair(pW, "W1+V2"))
        for ((idx, ent) in connectors.withIndex()) {
            val pt = ent.first
            val lab = ent.second
            drawCircle(color = CopperJumperColor, radius = 4.5.dp.toPx(), center = pt)
            // As with the star, only the top corner (idx 0) is labelled above its point.
            drawLabel(textMeasurer, lab, Offset(pt.x, if (idx == 0) pt.y - 14.dp.toPx() else pt.y + 6.dp.toPx()), lineColors[idx], 7.4f)
        }
    } else {
        // Contactor Switcher Matrix Display
        val matrixW = panelW * 0.72f
        val matrixH = 22.dp.toPx()
        // Centres the rows horizontally: with matrixW at 72% of panelW, 14% margin sits on each
        // side.
        val mx = panelLeft + (panelW - matrixW) / 2f
        val k1Prop = panelTop + panelH * 0.25f
        val k2Prop = panelTop + panelH * 0.50f
        val k3Prop = panelTop + panelH * 0.75f

        data class ContactorLine(val y: Float, val clr: Color, val text: String)
        // Rows are placed by y, not list order: K1 at 25%, K2 at 50% and K3 at 75% of the panel
        // height, so K3 is drawn last yet appears at the bottom.
        val items = listOf(
            ContactorLine(k1Prop, Color(0xFF0284C7), "K1 MAIN -> U1,V1,W1"),
            ContactorLine(k3Prop, CopperJumperColor, "K3 STAR (t=0..5s) W2-U2-V2"),
            ContactorLine(k2Prop, Color(0xFF16A34A), "K2 DELTA (RUN) -> L2,L3,L1")
        )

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
