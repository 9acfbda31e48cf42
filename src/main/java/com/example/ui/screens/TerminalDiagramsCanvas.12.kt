package com.example.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

private val PhaseUColor = Color(0xFFEA580C) // L1 phase
private val PhaseVColor = Color(0xFF0284C7) // L2 Blue Phase
private val CopperJumperColor = Color(0xFFF59E0B) // Copper brass bridging plates color
private val AuxPhaseColor = Color(0xFF06B6D4) // Auxiliary winding wire

private fun DrawScope.drawSinglePhaseDiagram(
    textMeasurer: TextMeasurer,
    hasRunCap: Boolean,
    hasStartCap: Boolean,
    isCcw: Boolean
) {
    val w = size.width
    val h = size.height

    // Both capacitors give CSCR and a run capacitor alone gives PSC. Every other case, including
    // hasStartCap with no run capacitor and no capacitors at all, falls through to the CSIR/RSIR
    // title.
    val configTitle = if (hasRunCap && hasStartCap) {
        "CSCR (2 CAPS + PLATIN)"
    } else if (hasRunCap) {
        "PSC (RUN CAP)"
    } else {
        "CSIR/RSIR (START CAP + CLUTCH)"
    }
    val directionTitle = if (isCcw) "CCW چپ\u200cگرد (پل افقی U1-Z2 , Z1-W2)" else "CW راست\u200cگرد (پل عمودی U1-Z1 , Z2-W2)"

    drawLabel(textMeasurer, "$configTitle • $directionTitle", Offset(w * 0.5f, h * 0.02f), Color(0xFF4ADE80), 8.2f)

    // 1. Draw Terminal Box
    val boxW = w * 0.54f
    val boxH = h * 0.56f
    // The terminal box spans 3% to 57% of the width, and the schematic panel spans 60% to 97%.
    // Keep these two ranges from overlapping when resizing either one.
    val boxLeft = w * 0.03f
    val boxTop = h * 0.16f
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3)

    // Terminal column coord guides
    val xCol1 = boxLeft + boxW * 0.20f // Left -> Z1, U1
    val xCol2 = boxLeft + boxW * 0.48f // Middle -> W2, Z2
    val xCol3 = boxLeft + boxW * 0.80f // Right -> U2

    val yRowTop = boxTop + boxH * 0.30f // Top -> Z1, W2
    val yRowBot = boxTop + boxH * 0.72f // Bottom -> U1, Z2, U2

    // Aux wire from W2 across to the right column and down to U2
    drawLine(
        color = AuxPhaseColor,
        start = Offset(xCol2, yRowTop),
        end = Offset(xCol3, yRowTop),
        strokeWidth = 2.3.dp.toPx()
    )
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
        drawCopperBridgeBar(Offset(xCol2, yRowTop), Offset(xCol2, yRowBot), thicknessDp = 7f)
    } else {
        // CCW Rotation: Horizontal Plate Bridges: Z1 to W2, U1 to Z2
        drawCopperBridgeBar(Offset(xCol1, yRowTop), Offset(xCol2, yRowTop), thicknessDp = 7f)
        drawCopperBridgeBar(Offset(xCol1, yRowBot), Offset(xCol2, yRowBot), thicknessDp = 7f)
    }

    // Draw Capacitors for PSC/CSCR
    val capH = 18.dp.toPx()
    val capW = 30.dp.toPx()
    // The midpoint of the two stud rows keeps the run capacitor centred between Z1/W2 and
    // U1/Z2/U2.
    val centerY = (yRowTop + yRowBot) / 2f

    // With no run capacitor, this branch always draws the start capacitor and the V1-V2 switch
    // label, even when hasStartCap is false.
    if (hasRunCap) {
        // C_run capacitor on the right column between the two rows
        drawRoundRect(
            color = Color(0xFF0EA5E9),
            topLeft = Offset(xCol3 - 15.dp.toPx(), centerY - 9.dp.toPx()),
            size = Size(capW, capH),
            cornerRadius = CornerRadius(4.dp.toPx())
        )
        drawLabel(textMeasurer, "C_run", Offset(xCol3, centerY - 6.dp.toPx()), Color.White, 7.6f)
    } else {
        // Start capacitor on the right column just below the top row
        drawRoundRect(
            color = Color(0xFFD97706),
            topLeft = Offset(xCol3 - 15.dp.toPx(), yRowTop + 8.dp.toPx()),
            size = Size(capW, 16.dp.toPx()),
            cornerRadius = CornerRadius(4.dp.toPx())
        )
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

    drawLabel(textMeasurer, "L (220V)", Offset(xCol1, h * 0.83f), PhaseUColor, 8.8f)
    drawLabel(textMeasurer, "N (220V)", Offset(xCol3, h * 0.83f), PhaseVColor, 8.8f)

    // Labels on studs
    drawStud(textMeasurer, Offset(xCol1, yRowTop), "Z1", AuxPhaseColor, 9.8f)
    drawStud(textMeasurer, Offset(xCol2, yRowTop), "W2", Color(0xFFCBD5E1), 9.8f)
    drawStud(textMeasurer, Offset(xCol1, yRowBot), "U1", PhaseUColor, 9.8f)
    drawStud(textMeasurer, Offset(xCol2, yRowBot), "Z2", AuxPhaseColor, 9.8f)
    drawStud(textMeasurer, Offset(xCol3, yRowBot), "U2", PhaseVColor, 9.8f)

    // 3. Draw Electromotive Schematic on the right side panel
    val schemW = w * 0.37f
    val schemX = w * 0.60f
    drawSchematicPanel(textMeasurer, schemX, boxTop, schemW, boxH, "INTERNAL MAIN/AUX")

    // Rotor circle with the rotation direction
    val switchX = schemX + schemW * 0.5f
    val switchY = boxTop + boxH * 0.56f
    // The filled disc is drawn first and then the outline at the same radius, so the stroke stays
    // visible on the edge.
    drawCircle(color = Color(0xFF1E293B), radius = 16.dp.toPx(), center = Offset(switchX, switchY))
    drawCircle(color = Color(0xFF94A3B8), radius = 16.dp.toPx(), center = Offset(switchX, switchY), style = Stroke(width = 1.6.dp.toPx()))
    drawLabel(textMeasurer, if(isCcw) "CCW ↺" else "CW ↻", Offset(switchX, switchY - 6.dp.toPx()), Color(0xFF4ADE80), 8.0f)

    // Draw the Main Winding
    val mainWindingY = switchY + 27.dp.toPx()
    val mStart = Offset(switchX - 34.dp.toPx(), mainWindingY)
    val mEnd = Offset(switchX + 34.dp.toPx(), mainWindingY)
    drawCoilInductor(mStart, mEnd, PhaseUColor, 3)
    drawLabel(textMeasurer, "MAIN U1-U2", Offset(switchX, mainWindingY + 8.dp.toPx()), PhaseUColor, 7.2f)

    // Draw the Aux Winding
    val auxWindingY = switchY - 29.dp.toPx()
    val aStart = Offset(switchX - 30.dp.toPx(), auxWindingY)
    val aEnd = Offset(switchX + 30.dp.toPx(), auxWindingY)
    drawCoilInductor(aStart, aEnd, AuxPhaseColor, 3)
    // The aux label direction flips with isCcw to match the bridge pattern chosen above.
    val rotText = if (isCcw) "AUX Z2<-Z1" else "AUX Z1->Z2"
    drawLabel(textMeasurer, rotText, Offset(switchX, auxWindingY - 17.dp.toPx()), AuxPhaseColor, 7.2f)
}
