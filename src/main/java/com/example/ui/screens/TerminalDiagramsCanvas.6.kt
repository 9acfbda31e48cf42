package com.example.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

private val PhaseUColor = Color(0xFFEA580C)    // U / L (Orange)
private val PhaseVColor = Color(0xFF0284C7)    // V / N (Blue)
private val PhaseWColor = Color(0xFF16A34A)    // W (Green)
private val AuxPhaseColor = Color(0xFF06B6D4)  // Aux Cyan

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

    val cols = listOf(
        boxLeft + boxWidth * 0.22f,
        boxLeft + boxWidth * 0.50f,
        boxLeft + boxWidth * 0.78f
    )

    val topBusY = boxTop + boxHeight * 0.32f
    val bottomBusY = boxTop + boxHeight * 0.72f

    // For each phase:
    // 1. Feed line from the K2 label down to the top stud
    // 2. Feed line from the bottom stud down to the K1 label
    // 3. Terminals at top (T7, T8, T9) and bottom (T1, T2, T3)
    val phaseColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)
    val topStudLabels = listOf("T7", "T8", "T9")
    val bottomStudLabels = listOf("T1", "T2", "T3")

    // The columns, phase colors and both label lists are all indexed by the same i. Each list must
    // hold exactly three entries.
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
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panWidth, boxHeight, "50% / 100% SEQUENCE")

    // Draw switch timeline description lines
    val panCenterX = panLeft + panWidth * 0.5f
    // Timeline rows are offset by fixed dp from boxTop, not by fractions of the panel height. On a
    // short canvas the lower rows can fall outside the panel.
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

    val topBusY = boxTop + boxHeight * 0.32f
    val bottomBusY = boxTop + boxHeight * 0.70f
    val phaseColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // Vertical copper bridges link each top stud to the stud below it (delta connection)
    for (i in 0..2) {
        // Each bridge is drawn before the studs so the studs render on top of the bar ends.
        drawCopperBridgeBar(Offset(cols[i], topBusY), Offset(cols[i], bottomBusY), 7.5f)
    }

    // L and N main cables on bottom (U1 and V1)
    drawLine(
        color = PhaseUColor,
        start = Offset(cols[0], bottomBusY + 11.dp.toPx()),
        end = Offset(cols[0], h * 0.83f),
        strokeWidth = 2.8.dp.toPx()
    )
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
    // At 0.77 of the height, the capacitor row lies below the bottom studs (boxTop + boxHeight *
    // 0.70 ≈ 0.538h) and above the ends of the L/N cables (0.83h). The horizontal wire therefore
    // crosses the V1 cable in forward mode without ending on it.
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

    // The capacitor is drawn at the midpoint of its wire. For forward rotation that is halfway
    // between cols 0 and 2, i.e. at the box center (the 0.21 and 0.79 fractions average to 0.50).
    // In reverse it sits at about 0.645 of the box width.
    val capCenter = (cols[2] + cols[targetIndex]) / 2f

    // Sleek capacitor block on the horizontal wire
    drawRoundRect(
        color = Color(0xFF0284C7), // Blue Capacitor housing
        topLeft = Offset(capCenter - 16.dp.toPx(), capRowY - 8.dp.toPx()),
        size = Size(32.dp.toPx(), 16.dp.toPx()),
        cornerRadius = CornerRadius(4.dp.toPx())
    )
    drawLabel(textMeasurer, "C_run", Offset(capCenter, capRowY - 6.dp.toPx()), Color.White, 8.2f)

    // Draw studs for U1..W2
    val topStuds = listOf("W2", "U2", "V2")
    val bottomStuds = listOf("U1", "V1", "W1")
    for (i in 0..2) {
        // Each top stud takes the color of the phase whose winding ends there, shifted by two: W2
        // over U1 is colored as W, U2 over V1 as U, V2 over W1 as V. So each bridge joins the end
        // of one winding to the start of the next.
        drawStud(textMeasurer, Offset(cols[i], topBusY), topStuds[i], phaseColors[(i + 2) % 3], 10f)
        drawStud(textMeasurer, Offset(cols[i], bottomBusY), bottomStuds[i], phaseColors[i], 10f)
    }

    // Draw schematic triangle (Delta connection)
    val panLeft = w * 0.60f
    val panWidth = w * 0.37f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panWidth, boxHeight, "Δ + PHASE SHIFT CAP")

    // Delta winding outline in the panel
    val triCenter = Offset(panLeft + panWidth * 0.5f, boxTop + boxHeight * 0.55f)
    // The triangle is scaled by the smaller side of the panel so it fits in either orientation.
    // The vertices reach 0.85 of triSize above the center and 0.60 below it, so the 0.55 vertical
    // center leaves room below for the power label.
    val triSize = minOf(panWidth, boxHeight) * 0.32f
    val pA = Offset(triCenter.x, triCenter.y - triSize * 0.85f)
    val pB = Offset(triCenter.x + triSize * 0.88f, triCenter.y + triSize * 0.60f)
    val pC = Offset(triCenter.x - triSize * 0.88f, triCenter.y + triSize * 0.60f)

    // The three coils trace the triangle A→B→C→A, each in its phase's color. Together they form a
    // closed delta loop.
    drawCoilInductor(pA, pB, PhaseUColor, 3)
    drawCoilInductor(pB, pC, PhaseVColor, 3)
    drawCoilInductor(pC, pA, PhaseWColor, 3)

    drawLabel(textMeasurer, "~70% MAX POWER", Offset(panLeft + panWidth * 0.5f, boxTop + boxHeight - 15.dp.toPx()), Color(0xFFFBBF24), 7.5f)
}
