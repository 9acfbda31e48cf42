package com.example.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

private val PhaseUColor = Color(0xFFEA580C)    // Phase U (Orange)
private val PhaseVColor = Color(0xFF0284C7)    // Phase V (Blue)
private val PhaseWColor = Color(0xFF16A34A)    // Phase W (Green)
private val AuxPhaseColor = Color(0xFF06B6D4)  // Brushes / Aux phase (Cyan)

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

    // Layout is proportional to the canvas: the box spans 3%–53% of the width and 14%–74% of the
    // height, and the panel starts at 56%, leaving a 3% gap after the box.
    val boxW = width * 0.5f
    val boxH = height * 0.6f
    val boxLeft = width * 0.03f
    val boxTop = height * 0.14f

    // Draw Bakelite body enclosing Stator/Rotor studs
    drawBakeliteTerminalBox(
        textMeasurer, boxLeft, boxTop, boxW, boxH, 3, title = "STATOR U-V-W + ROTOR K-L-M"
    )

    // 3 Main Phase termini
    val numCols = 3
    // The three stud columns at 22%, 50% and 78% of the box width are shared by the stator and
    // rotor rows, so each rotor stud sits directly below its stator stud and the bridge bar can
    // run straight from column 0 to column 2.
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
        // Supply labels at 5% of the height sit just above where the leads end at 8%, below the
        // caption at 2%.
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
            // Each rotor lead starts 10 dp below its stud centre, matching the 10 dp stator lead
            // offset above, so the lines start outside the stud heads.
            drawLine(
                color = AuxPhaseColor,
                start = Offset(commonStudsX[i], rotorY + 10.dp.toPx()),
                end = Offset(commonStudsX[i], height * 0.83f),
                strokeWidth = 2.2.dp.toPx()
            )
            drawLabel(textMeasurer, "R_${rotorNames[i]}", Offset(commonStudsX[i], height * 0.84f), AuxPhaseColor, 7.6f)
        }
    }

    // Schematic Panel to the right
    val panelLeft = width * 0.56f
    val panelW = width * 0.41f
    drawSchematicPanel(textMeasurer, panelLeft, boxTop, panelW, boxH, "ROTOR STARTER / BRUSHES")

    val centerX = panelLeft + panelW * 0.5f
    // Panel text is placed by fixed dp offsets from boxTop, not by boxH, so on a short canvas the
    // lower lines can fall outside the panel.
    drawLabel(textMeasurer, "STATOR: 3Φ MAINS (U1-V1-W1)", Offset(centerX, boxTop + 34.dp.toPx()), PhaseUColor, 7.4f)
    drawLabel(textMeasurer, "ROTOR: 3 SLIP RINGS (K, L, M)", Offset(centerX, boxTop + 56.dp.toPx()), AuxPhaseColor, 7.4f)

    // Both branches use the same position and colour; only the text differs with the mode.
    if (shortedRunning) {
        drawLabel(textMeasurer, "BRUSH LIFT / SHORT CIRCUIT ACTIVE", Offset(centerX, boxTop + 86.dp.toPx()), Color(0xFF4ADE80), 7.1f)
    } else {
        drawLabel(textMeasurer, "EXTERNAL LIQUID/WIRE RHEOSTAT", Offset(centerX, boxTop + 86.dp.toPx()), Color(0xFF4ADE80), 7.1f)
    }
    // This warning is drawn in both modes.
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

    drawLabel(textMeasurer, "SPLIT-PHASE (NO CAP • CENTRIFUGAL SW) • ${if (reverse) "CCW ↺" else "CW ↻"}", Offset(width * 0.5f, height * 0.02f), Color(0xFF4ADE80), 8.0f)

    val boxLeft = width * 0.03f
    val boxW = width * 0.52f
    val boxTop = height * 0.16f
    val boxH = height * 0.56f

    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3, title = "RSIR NO-CAP")

    val stX = listOf(boxLeft + boxW * 0.22f, boxLeft + boxW * 0.5f, boxLeft + boxW * 0.78f)
    val mainY = boxTop + boxH * 0.32f
    val startY = boxTop + boxH * 0.72f

    // Main Coil Jumpers
    if (!reverse) {
        // Reverse changes only the bridge layout: vertical bars at columns 0 and 1 join each top
        // stud to the one below it, while the else branch joins Z1 to SW2 and U1 to Z2
        // horizontally; the SW2-to-U2 loop and the L/N leads are drawn the same in both cases.
        drawCopperBridgeBar(Offset(stX[0], mainY), Offset(stX[0], startY), 7.0f) // Z1 to U1 jumper
        drawCopperBridgeBar(Offset(stX[1], mainY), Offset(stX[1], startY), 7.0f) // SW2 to Z2 jumper
    } else {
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
    drawLine(
        color = AuxPhaseColor,
        start = Offset(stX[2], mainY),
        end = Offset(stX[2], startY),
        strokeWidth = 2.3.dp.toPx()
    )

    // Centrifugal switch body on the right column
    val armWidth = 36.dp.toPx()
    val armHeight = 16.dp.toPx()
    // The 18 dp shift is half of armWidth, which keeps the chamber centred on the third stud
    // column.
    val swX = stX[2] - 18.dp.toPx()
    // Centres the 16 dp switch chamber on the midpoint between mainY and startY; the 8 dp offset
    // is half of armHeight, so changing the height means changing this offset too.
    val swY = (mainY + startY) / 2f - 8.dp.toPx()

    // Switch chamber
    drawRoundRect(
        color = Color(0xFFD97706),
        topLeft = Offset(swX, swY),
        size = Size(armWidth, armHeight),
        cornerRadius = CornerRadius(4.dp.toPx())
    )
    // The label sits 2 dp above the chamber midpoint rather than on it, so it reads inside the 16
    // dp high box.
    drawLabel(textMeasurer, "SW NC", Offset(stX[2], (mainY + startY) / 2f - 6.dp.toPx()), Color.White, 7.2f)

    // Input Main Leads: U1 to L, U2 to N
    drawLine(
        color = PhaseUColor,
        start = Offset(stX[0], startY + 10.dp.toPx()),
        end = Offset(stX[0], height * 0.82f),
        strokeWidth = 2.5.dp.toPx()
    )
    // The neutral lead drops from the U2 column, the same column as the start-winding loop, while
    // the line lead drops from U1 on column 0.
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
    drawStud(textMeasurer, Offset(stX[1], mainY), "SW2", Color(0xFFCBD5E1), 9.5f)
    drawStud(textMeasurer, Offset(stX[0], startY), "U1", PhaseUColor, 9.5f)
    drawStud(textMeasurer, Offset(stX[1], startY), "Z2", AuxPhaseColor, 9.5f)
    // Studs are drawn after the bridge bars, the loop and the lead lines so their heads cover the
    // line ends.
    drawStud(textMeasurer, Offset(stX[2], startY), "U2", PhaseVColor, 9.5f)

    // Schematic panel
    val panelLeft = width * 0.58f
    val panelW = width * 0.39f
    drawSchematicPanel(textMeasurer, panelLeft, boxTop, panelW, boxH, "HIGH-R START COIL")

    val centerX = panelLeft + panelW * 0.5f
    drawLabel(textMeasurer, "NO CAPACITOR NEEDED", Offset(centerX, boxTop + 38.dp.toPx()), Color(0xFF4ADE80), 7.8f)
    // The 75% figure is display text only; nothing in this code depends on it.
    drawLabel(textMeasurer, "CLUTCH OPENS AT ~75% RPM", Offset(centerX, boxTop + 68.dp.toPx()), Color(0xFFFBBF24), 7.4f)
    drawLabel(textMeasurer, "AUX WIRE SMALLER THAN MAIN", Offset(centerX, boxTop + 98.dp.toPx()), AuxPhaseColor, 7.2f)
}
