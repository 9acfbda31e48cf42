package com.example.ui.screens

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.dp

private val PhaseUColor = Color(0xFFEA580C)
private val PhaseVColor = Color(0xFF0284C7)
private val PhaseWColor = Color(0xFF16A34A)
private val CopperJumperColor = Color(0xFFF59E0B)

/**
 * Draws the terminal box on the left and the brake panel on the right. All placement is a fraction
 * of the canvas size, so the layout scales with the canvas and no size is fixed.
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
    drawBakeliteTerminalBox(textMeasurer, boxLeft, boxTop, boxW, boxH, 3, title = "\u0394 / YY")

    // The three stud columns sit at 21%, 50% and 79% of the box width. With boxW = 490 and boxLeft
    // = 30, they fall at x ≈ 133, 275 and 417.
    val cols = listOf(boxLeft + boxW * 0.21f, boxLeft + boxW * 0.5f, boxLeft + boxW * 0.79f)
    val topY = boxTop + boxH * 0.32f
    val botY = boxTop + boxH * 0.72f
    val pColors = listOf(PhaseUColor, PhaseVColor, PhaseWColor)

    // YY: the 1U/1V/1W row is bridged into a star point
    if (highSpeed) {
        // The bar spans cols[0] to cols[2] on the bottom row only, so it is drawn before the studs
        // and they paint over its ends.
        drawCopperBridgeBar(Offset(cols[0], botY), Offset(cols[2], botY), 7.5f)
    }

    val topLabels = listOf("2U", "2V", "2W")
    val botLabels = listOf("1U", "1V", "1W")
    // Each index i pairs cols[i], pColors[i], topLabels[i] and botLabels[i], so all four lists
    // must stay in the same U, V, W order.
    for (i in 0 until 3) {
        if (highSpeed) {
            // Supply enters on the 2U/2V/2W row from above
            drawLine(pColors[i], Offset(cols[i], topY - 10.dp.toPx()), Offset(cols[i], h * 0.1f), strokeWidth = 2.4.dp.toPx())
            drawLabel(textMeasurer, "K3-L${i + 1}", Offset(cols[i], 0.06f * h), pColors[i], 7.8f)
        } else {
            // Supply enters on the 1U/1V/1W row from below
            drawLine(pColors[i], Offset(cols[i], botY + 10.dp.toPx()), Offset(cols[i], 0.81f * h), strokeWidth = 2.4.dp.toPx())
            drawLabel(textMeasurer, "K1-L${i + 1}", Offset(cols[i], 0.82f * h), pColors[i], 7.8f)
        }
        drawStud(textMeasurer, Offset(cols[i], topY), topLabels[i], pColors[i], 10f)
        drawStud(textMeasurer, Offset(cols[i], botY), botLabels[i], pColors[i], 10f)
    }

    // Brake interlock panel on the right
    val panLeft = w * 0.55f
    val panW = w * 0.42f
    drawSchematicPanel(textMeasurer, panLeft, boxTop, panW, boxH, "HOIST BRAKE INTERLOCK")
    val sx = panLeft + panW * 0.5f

    // Each panel box is drawn twice, first as a translucent fill and then as an outline at the
    // same rectangle, so both calls must keep the same offsets and size.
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
    // The lead note follows fastDcSwitch, the same flag that sets brakeLbl in the title, so the
    // two always agree.
    val leadNote = if (fastDcSwitch) "6-LEAD: AUX NO SWITCHES 5-6 (DC)" else "4-LEAD: BRIDGE 5-6 CLOSED (AC)"
    drawLabel(textMeasurer, leadNote, Offset(sx, boxTop + 82.dp.toPx()), Color(0xFF4ADE80), 7.1f)
    drawLabel(textMeasurer, "B1-B2 -> 99V / 170V / 198V DC COIL", Offset(sx, boxTop + 98.dp.toPx()), Color.White, 7.1f)

    drawLabel(
        textMeasurer,
        "CRITICAL HOIST SAFETY: CHECK K_SLOW / K_FAST MECHANICAL INTERLOCK + AIR GAP",
        Offset(w * 0.5f, 0.91f * h),
        Color(0xFFF87171),
        7.6f
    )
}
